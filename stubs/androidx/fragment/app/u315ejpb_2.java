// Stand-in for androidx.fragment.app.u315ejpb_2 (obfuscated shrunk class): not served by any registry; only the members this app calls.
package androidx.fragment.app;

public class u315ejpb_2 {
    public boolean flag;

    public void ㅓjpb(boolean value) {
        flag = value;
    }
}
