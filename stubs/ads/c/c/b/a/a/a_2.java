/* Stand-in for the native ad template's style, which is not served here; TemplateView takes it. */
package c.c.b.a.a;

import android.graphics.drawable.ColorDrawable;

public class a_2 {
    public ColorDrawable a;
}
