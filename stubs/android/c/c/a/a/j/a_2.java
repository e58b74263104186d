// Stand-in for an outside dialog library that no registry serves, written from its callers.
// Called when the titled dialog's button is pressed, after the dialog is dismissed.
package c.c.a.a.j;

public interface a_2 {

    void a();
}
