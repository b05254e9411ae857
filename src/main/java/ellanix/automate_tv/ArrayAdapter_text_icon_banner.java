package ellanix.automate_tv;

import android.graphics.drawable.Drawable;

/**
 * One list entry: the label is shown, the name is the key that clicks are matched on.
 */
public class ArrayAdapter_text_icon_banner {
    public String label;
    public String name;
    public Drawable icon;
}
