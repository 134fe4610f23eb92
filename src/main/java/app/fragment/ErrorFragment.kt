package app.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Full-screen centered text showing the message it was given.
 */
class ErrorFragment (error: String? = null) : Fragment() {
    private var text: String? = null

    init {
        text = error
        // Kept in the arguments too, so a fragment restored through the no-argument constructor shows it.
        if (error != null) arguments = Bundle().apply { putString("error", error) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val textView: TextView = TextView(getContext())
        // The text centers on the whole fragment.
        textView.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        textView.setGravity(Gravity.CENTER)
        textView.setText(text ?: arguments?.getString("error") ?: "")
        return textView
    }
}
