/*
 * Checked exception for rejected billing setup; its message goes to standard output.
 */
package utils.in_app_billing;

public class ActivityContextNotFound extends Exception {
    public ActivityContextNotFound(String MSG) {
        super();
        System.out.println("ActivityContextNotFound MSG : "+MSG);
    }
}
