/*
 * Hosts the navigation graph. onCreate takes the NavController from the host fragment and ties it
 * to the toolbar and drawer. A destination listener keeps atStartDestination current. That flag
 * hides the toolbar's navigation icon and decides whether onCreateOptionsMenu inflates the main
 * menu. Menu choices and Up presses go through the same controller.
 */
package com.pritario.safesearch

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController

class MainActivity : AppCompatActivity() {

    /**
     * The lookups are lazy because the views exist only after setContentView runs in onCreate.
     */
    private val toolbarLazy = lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val toolbar by toolbarLazy
    private val drawerLayoutLazy = lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val drawerLayout by drawerLayoutLazy

    /**
     * Starts true so that a menu built before the listener first runs shows the main menu.
     */
    private var atStartDestination = true
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The cast throws if the container holds anything other than a NavHostFragment.
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment).navController

        setSupportActionBar(toolbar)

        // Passing the drawer layout makes the start destination top level, while other
        // destinations get an Up arrow.
        setupActionBarWithNavController(navController, drawerLayout)

        // At the start destination the navigation icon is hidden and the main menu is shown.
        val defaultNavigationIcon = toolbar.navigationIcon
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val atStartDestination = destination.id == navController.graph.startDestination
            // takeIf yields null at the start destination, which removes the icon; elsewhere the
            // saved default icon is restored.
            toolbar.navigationIcon = defaultNavigationIcon.takeIf { !atStartDestination }
            // The menu is rebuilt only when the flag flips, so moving between two non-start
            // destinations does not invalidate it.
            if (this@MainActivity.atStartDestination != atStartDestination) {
                this@MainActivity.atStartDestination = atStartDestination
                invalidateOptionsMenu()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The superclass result is returned unchanged; the main menu is added only at the start
        // destination.
        return super.onCreateOptionsMenu(menu).also {
            if (atStartDestination) {
                menuInflater.inflate(R.menu.main_menu, menu)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_settings -> {
                navController.navigate(R.id.action_global_settings, null, null)
                true
            }
            R.id.menu_about -> {
                navController.navigate(R.id.action_about, null, null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val destination = navController.currentDestination
        // At the start destination Up reports false, so it is not handled.
        if (destination != null && destination.id == navController.graph.startDestination) {
            return false
        }

        // With the drawer layout, navigateUp either pops back or opens the drawer at a top-level
        // destination.
        return navController.navigateUp(drawerLayout)
    }
}
