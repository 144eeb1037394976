// Stand-in for the obfuscated runtime-permission library's explain dialog (sh.jx.sh.jx.sh_2).
package sh.jx.sh.jx

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** Tells why [permissions] are needed, with a positive and a negative button in the given colours. */
class sh_2(
    context: Context,
    internal val permissions: List<String>,
    message: String,
    positiveText: String,
    negativeText: String,
    positiveColor: Int,
    negativeColor: Int
) : Dialog(context) {
    internal val positive = Button(context)
    internal val negative = Button(context)

    init {
        setCancelable(false)
        positive.text = positiveText
        positive.setTextColor(positiveColor)
        negative.text = negativeText
        negative.setTextColor(negativeColor)
        val buttons = LinearLayout(context)
        buttons.gravity = Gravity.END
        buttons.addView(negative)
        buttons.addView(positive)
        val text = TextView(context)
        text.text = message
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.setPadding(48, 48, 48, 24)
        content.addView(text)
        content.addView(buttons)
        setContentView(content)
    }
}
