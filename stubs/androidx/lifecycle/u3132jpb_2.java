// Stand-in for androidx.lifecycle.u3132jpb_2 (obfuscated process lifecycle owner): not served by any registry; only the members this app calls.
package androidx.lifecycle;

public class u3132jpb_2 {
    public int ㅐjpb;
    public int ㅏjpb;
    public boolean ㅑjpb;
    public boolean ㅒjpb;
    public EventSink ㅔjpb = new EventSink();
}
