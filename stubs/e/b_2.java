// Stand-in for AndroidX AlertController.AlertParams: what the dialog is built from.
package e;

import android.content.DialogInterface;

public class b_2 {
    public CharSequence e;
    public int c;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public boolean i = true;
}
