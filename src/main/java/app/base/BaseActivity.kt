package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.interfaces.controllers.Controller
import com.talrerel.osmose.android.poldem.noeme.R

/**
 * The host of every screen activity: toolbar and content frame, and the keys of the controllers
 * that the screen's fragments use.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The controllers this screen needs; subclasses add theirs to the list of the base. */
    open val instanceKeys: MutableList<Controller.ControllerKey>
        get() = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    /** Shows [fragment] in the content frame under [tag]. */
    fun replaceFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, fragment, tag)
            .commit()
    }
}
