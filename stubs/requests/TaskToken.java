// Stand-in for requests.TaskToken: not served by any registry; only the members this app calls.
package requests;

public class TaskToken {
    public int id;

    public TaskToken(int id) {
        this.id = id;
    }
}
