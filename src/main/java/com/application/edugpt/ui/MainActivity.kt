/*
 * MainActivity hosts the navigation graph and keeps the custom toolbar title and the bottom bar in
 * step with the current destination. Three paths update them: the bottom-menu click listeners, the
 * back image and back key handlers, and a destination-changed listener. onCreate builds the
 * MainViewModel from a MainRepository, reads the "auth" extra, asks for notification permission on
 * API 33 and later, and fetches an FCM token only if none is stored. Public methods show a
 * chat-history dialog, show a sign-out confirmation, and switch to the wallet tab. Sign-out sends
 * the stored bearer token to the server and, on success, removes the token and restarts at
 * LoginActivity.
 */
package com.application.edugpt.ui

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.application.edugpt.R
import com.application.edugpt.data.models.ChatHistory
import com.application.edugpt.data.network.RetrofitClient
import com.application.edugpt.repository.MainRepository
import com.application.edugpt.ui.auth.LoginActivity
import com.application.edugpt.ui.viewmodels.MainViewModel
import com.application.edugpt.ui.viewmodels.MainViewModelFactory
import com.application.edugpt.utils.Constants
import com.application.edugpt.utils.SharedPrefHandler
import com.application.edugpt.utils.SplashTextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Assigned in onCreate, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainViewModel: MainViewModel
    private val mainRepository = MainRepository()
    private lateinit var navController: NavController
    private lateinit var bottomNav: BottomNavigationView
    /**
     * Set from the "auth" extra. While true, onBackPressed ignores the back key entirely.
     */
    private var fromAuth = false
    var premiumClick = false
    private lateinit var title: SplashTextView
    private lateinit var clipboardManager: ClipboardManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val factory by lazy {
            MainViewModelFactory(mainRepository)
        }
        // ViewModelProvider returns the same MainViewModel for this activity across configuration
        // changes, so the factory is only used when no instance exists yet.
        mainViewModel = ViewModelProvider(this, factory)[MainViewModel::class.java]

        // A missing extras bundle or a missing "auth" key leaves fromAuth false.
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            if (bundle != null) {
                fromAuth = bundle.getBoolean("auth", false)
            }
        }

        // The unchecked cast throws if fragmentContainer is absent or is not a NavHostFragment.
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.fragmentContainer) as NavHostFragment
        navController = navHostFragment.navController

        bottomNav = findViewById(R.id.bottomNav)
        val back = findViewById<ImageView>(R.id.back)
        title = findViewById(R.id.titleText)
        // The NavController calls a new listener at once for the current destination (chat or
        // history too, when the activity is re-created), so bottomNav and title must already be
        // assigned here.
        navController.addOnDestinationChangedListener(listener)

        // Read later by the copy button in showChatDialog.
        clipboardManager =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // These five destinations count as top-level, so the toolbar shows no up arrow on them.
        // There is no drawer, and the fallback returns false when navigateUp has nowhere to go.
        this.appBarConfiguration = AppBarConfiguration
            .Builder(
                setOf(
                    R.id.homeFragment,
                    R.id.chatHistoryFragment,
                    R.id.settingFragment,
                    R.id.walletFragment,
                    R.id.chatFragment
                )
            )
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        // The built-in title display is turned off above, so the visible title comes only from the
        // SplashTextView set in this class.
        this.setupActionBarWithNavController(navController, appBarConfiguration)
        bottomNav.setupWithNavController(navController)
        askNotificationPermission()

        // Each menu listener returns false so the click is not consumed. The item is then still
        // passed on to the selection handling installed by setupWithNavController, which performs
        // the navigation.
        bottomNav.menu.findItem(R.id.homeFragment).setOnMenuItemClickListener {
            title.setText("EDUGPT")
            false
        }
        bottomNav.menu.findItem(R.id.chatFragment).setOnMenuItemClickListener {
            // The prompt type is set to "QA" before the navigation happens, so it is already in
            // place when the chat destination opens.
            Constants.updatePromptType(this, "QA")
            title.setText("CHAT")
            false
        }
        bottomNav.menu.findItem(R.id.settingFragment).setOnMenuItemClickListener {
            title.setText("SETTING")
            false
        }
        bottomNav.menu.findItem(R.id.walletFragment).setOnMenuItemClickListener {
            title.setText("CREDIT")
            false
        }
        // The back image does something only on chat or history. After the first navigate the
        // current destination is home, so the second check cannot also fire on the same click.
        back.setOnClickListener {
            if (navController.currentDestination?.id == R.id.chatFragment) {
                navController.navigate(R.id.action_chatFragment_to_homeFragment)
                title.setText("EDUGPT")
            }
            if (navController.currentDestination?.id == R.id.chatHistoryFragment) {
                navController.navigate(R.id.action_chatHistoryFragment_to_homeFragment)
                title.setText("EDUGPT")
            }
        }

        // A token is fetched only when none is stored yet. Once saved, later launches just log the
        // stored value.
        val fcmToken =
            SharedPrefHandler.getInstance(
                this, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
            )?.getValue("fcm_token")
        if (fcmToken == null) generateFCMToken()
        else Log.d("TAG", "onCreate: FCM TOKEN -> ${fcmToken}")
    }

    /**
     * Goes back through the nav graph first and falls back to the default handling only if the
     * NavController could not go up.
     */
    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.toolbar_menu, menu)
        return true;
    }

    /**
     * The when has no branches of its own, so every toolbar menu item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onBackPressed() {
        if (fromAuth) return
        super.onBackPressed()
        // This check runs after the default back handling has already changed the destination.
        // Landing on home resets the title and shows the bar again.
        if (navController.currentDestination?.id == R.id.homeFragment) {
            title.setText("EDUGPT")
            bottomNav.visibility = View.VISIBLE
        }
    }

    /**
     * Shared by both dialog methods. The click listeners read this field when clicked, so they act
     * on whichever dialog was created most recently.
     */
    private lateinit var dialog: Dialog

    fun showChatDialog(chatHistory: ChatHistory) {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The content view is set before show and before the findViewById calls, so the views
        // below already exist.
        dialog.setContentView(R.layout.chat_history_dialog)
        dialog.show()

        val userText = dialog.findViewById<TextView>(R.id.userText)
        val gptText = dialog.findViewById<TextView>(R.id.gptText)
        val closeButton = dialog.findViewById<ImageView>(R.id.closeButton)
        val copy = dialog.findViewById<ImageView>(R.id.copy)
        val shareCard = dialog.findViewById<CardView>(R.id.shareCard)

        // The history title is shown as the user's text and the description as the reply.
        userText.text = chatHistory.title
        gptText.text = chatHistory.description

        closeButton.setOnClickListener {
            dialog.dismiss()
        }

        // Only the description is copied; the title is left out.
        copy.setOnClickListener {
            val clipData = ClipData.newPlainText("text", chatHistory.description)
            clipboardManager.setPrimaryClip(clipData)
            Constants.showToast(this, "Copied!")
        }

        shareCard.setOnClickListener {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, chatHistory.description)
            intent.type = "text/plain"
            // Passing null gives the share chooser no title.
            startActivity(Intent.createChooser(intent, null))
        }
    }

    fun signoutDialog() {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.signout_dialog)
        dialog.show()

        val cancelCard = dialog.findViewById<CardView>(R.id.cancelCard)
        val signoutCard = dialog.findViewById<CardView>(R.id.signoutCard)

        cancelCard.setOnClickListener {
            dialog.dismiss()
        }
        signoutCard.setOnClickListener {
            // The dialog closes first. The sign-out request then runs asynchronously, so the user
            // gets no visual cue until a toast appears or LoginActivity starts.
            dialog.dismiss()
            signoutUser()
        }
    }

    private fun signoutUser() {
        val accessToken = SharedPrefHandler.getInstance(
            this, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
        )?.getValue("access_token")

        // With no stored access token, no request is made and only a failure toast is shown.
        if (accessToken == null) {
            Constants.showToast(this, "Failed to Sign Out!")
            return
        }
        try {
            // The stored token goes out as an "Bearer <token>" Authorization value.
            val call = RetrofitClient.create().signout("Bearer $accessToken")
            call.enqueue(object : Callback<Unit> {
                override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                    // A non-2xx response keeps the token stored and keeps the user on this screen.
                    if (!response.isSuccessful) {
                        Constants.showToast(this@MainActivity, "Failed to Sign Out!")
                        return
                    }
                    // Local data is cleared only after the server confirms success.
                    clearData()
                    goToLogin()
                }

                override fun onFailure(call: Call<Unit>, t: Throwable) {
                    Constants.showToast(this@MainActivity, "Failed to Sign Out!")
                    Log.d("TAG", "onFailure: ${t.message}")
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            Constants.showToast(this, "Failed to Sign Out!")
            Log.d("TAG", "signoutUser: ${e.message}")
            // The exception is rethrown after the toast, so it still reaches the caller.
            throw e
        }
    }

    private fun clearData() {
        val sharedPref = SharedPrefHandler.getInstance(
            this, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
        )
        // Only the access token is removed. The fcm_token entry stays in the same preferences
        // file.
        sharedPref?.remove("access_token")
    }

    private fun goToLogin() {
        startActivity(Intent(this, LoginActivity::class.java).apply {
            // Combined with finish below, MainActivity is closed before LoginActivity takes over,
            // so back cannot return to it.
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
        finish()
    }

    fun goToWallet() {
        // Simulates a tap on the wallet item's view so the same path runs as for a user tap,
        // including the menu listener that sets "CREDIT".
        bottomNav.findViewById<View>(R.id.walletFragment).performClick()
    }

    private fun askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The rationale check is true only after the user has denied the permission once.
                // In that case the request goes through showRationaleDialog instead of the
                // launcher.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    val title = getString(R.string.rationale_title)
                    val desc = getString(R.string.rationale_desc)
                    showRationaleDialog(title, desc, Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    // this is for showing the rationale dialog if the user denied the permission initially
    private fun showRationaleDialog(title: String, message: String, permission: String) {
        val builder = AlertDialog.Builder(this)
        builder.apply {
            // Requests through requestPermissions with code 99 rather than the launcher. This
            // class does not override onRequestPermissionsResult, so the outcome is not read here.
            setTitle(title).setMessage(message).setPositiveButton("Ok") { _, _ ->
                requestPermissions(arrayOf(permission), 99)
            }
        }
        builder.create().show()
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity reaches STARTED as the Activity Result API requires.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _: Boolean ->
        // The result is not acted upon.
    }

    /**
    Generates a new FCM token and stores it in the user details preferences.
     **/
    private fun generateFCMToken() {
        // The token arrives asynchronously and is stored only if the task succeeds. On failure
        // nothing is stored, so the next onCreate tries again.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TAG", "getInstanceId failed", task.exception)
                return@addOnCompleteListener
            }
            val newToken = task.result
            Log.d("TAG", newToken)
            SharedPrefHandler.getInstance(
                this, SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
            )?.add("fcm_token", newToken)
        }
    }

    /**
     * Initialized during construction, before onCreate adds it. Chat and history hide the bar and
     * set their own title. Any other destination only shows the bar and leaves the title to the
     * menu and back handlers.
     */
    private val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
        when (destination.id) {
            R.id.chatFragment -> {
                title.setText("CHAT")
                bottomNav.visibility = View.GONE
            }

            R.id.chatHistoryFragment -> {
                title.setText("HISTORY")
                bottomNav.visibility = View.GONE
            }

            else -> {
                bottomNav.isVisible = true
            }
        }
    }
}
