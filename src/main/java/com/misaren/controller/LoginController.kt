/*
 * Runs the sign-in screen: a swipeable intro pager with login and sign-up buttons that open a
 * credential form, moving between the three values kept in `state`. Each state setter fades one
 * group of views in and another out, offsetting the form by a quarter of the root's measured
 * height. End listeners check `state` again, so a slow animation cannot undo a newer state.
 * Submitting sends the fields through networkService; success shows a popup whose dismiss block is
 * dismiss, and failure shakes the fields and shows a dialog. Each time the view is created, it
 * also fetches version data and pushes an upgrade modal if the installed build is older.
 */
package com.misaren.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.Nullable
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.misaren.datamodel.Payload
import com.misaren.datamodel.UpdateDataClass
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerLoginBinding
import com.misaren.extensions.addEndListener
import com.misaren.extensions.context
import com.misaren.extensions.hideKeyboard
import com.misaren.extensions.current
import com.misaren.extensions.showDialog
import com.misaren.extensions.showKeyboard
import com.misaren.networking.UpdateAPI
import com.misaren.util.ApiException
import com.misaren.util.Environment
import com.misaren.util.FadeHandler
import com.misaren.util.ModalHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

class LoginController : BaseInjectedController<ControllerLoginBinding>() {
    /**
     * Which screen is shown: INIT is the intro pager with the two entry buttons, and the other two
     * values are the forms that submit calls login or createAccount for.
     */
    enum class State {
        INIT,
        LOGGING_IN,
        SIGNING_UP
    }

    /**
     * Each page's inflated view is its own key object: instantiateItem returns it and destroyItem
     * casts it back, so isViewFromObject can compare the two directly.
     */
    class LoginAdapter(private val layoutInflater: LayoutInflater) : PagerAdapter() {
        /**
         * List order is pager order. The splash entry's 0 image and null text are never read,
         * because only tour-layout pages are filled in.
         */
        private val pages = listOf(
            Page(com.cloversites.echo.R.layout.page_login_splash, 0, null),
            Page(
                com.cloversites.echo.R.layout.page_login_tour,
                com.cloversites.echo.R.drawable.tour_page_view_home,
                "ECHO EXISTS\nTO HELP YOU PRAY"
            ),
            Page(
                com.cloversites.echo.R.layout.page_login_tour,
                com.cloversites.echo.R.drawable.tour_page_view_track,
                "KEEP TRACK\nOF EVERY PRAYER"
            ),
            Page(
                com.cloversites.echo.R.layout.page_login_tour,
                com.cloversites.echo.R.drawable.tour_page_view_reminder,
                "GET REMINDED\nTO PRAY"
            ),
            Page(
                com.cloversites.echo.R.layout.page_login_tour,
                com.cloversites.echo.R.drawable.tour_page_view_share,
                "SHARE YOUR PRAYERS\nWITH OTHERS"
            ),
            Page(
                com.cloversites.echo.R.layout.page_login_tour,
                com.cloversites.echo.R.drawable.tour_page_view_feeds,
                "FOLLOW & PRAY\nFOR YOUR CHURCH"
            ),
            Page(
                com.cloversites.echo.R.layout.page_login_tour,
                com.cloversites.echo.R.drawable.tour_page_view_plus,
                "ACCESS ALL FEATURES\nWITH ECHO+"
            )
        )

        override fun getCount() = pages.size

        override fun isViewFromObject(view: View, obj: Any) = view == obj

        /**
         * The page is inflated with attachToRoot false and then added by hand, so the value
         * returned here is the page view itself rather than the pager.
         */
        override fun instantiateItem(pager: ViewGroup, position: Int): Any {
            if (position < pages.size) {
                return pages[position].let { page ->
                    layoutInflater.inflate(page.layoutResId, pager, false).also {
                        // Only tour pages get an image and value text; the splash layout is used
                        // exactly as inflated.
                        if (page.layoutResId == com.cloversites.echo.R.layout.page_login_tour) {
                            it.findViewById<ImageView>(com.cloversites.echo.R.id.imgTour)
                                .setImageResource(page.imageResId)
                            it.findViewById<TextView>(com.cloversites.echo.R.id.tvValueProp).text =
                                page.valueProp
                        }
                        pager.addView(it)
                    }
                }
            }
            return Unit
        }

        override fun startUpdate(container: ViewGroup) {}

        /**
         * The cast relies on instantiateItem having returned the inflated View as the key.
         */
        override fun destroyItem(pager: ViewGroup, position: Int, view: Any) {
            pager.removeView(view as View)
        }

        override fun finishUpdate(container: ViewGroup) {}

        /**
         * The adapter keeps no state of its own; pages are always rebuilt from the fixed list.
         */
        override fun saveState() = null

        override fun restoreState(state: Parcelable?, container: ClassLoader?) {}
    }

    /**
     * imageResId and valueProp matter only when layoutResId is the tour layout.
     */
    data class Page(
        @LayoutRes val layoutResId: Int,
        @DrawableRes val imageResId: Int,
        @Nullable val valueProp: String?
    )

    private val networkService by inject() { networkService }
    private val fcmTokenManager by inject() { fcmTokenManager }

    override val layoutResId = com.cloversites.echo.R.layout.controller_login
    override val locksDrawer = true
    override val hasToolbar = false
    /**
     * The window is neither resized nor panned when the keyboard opens, so the form's placement
     * comes only from the translations set in presentLoginSignup.
     */
    override val softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

    /**
     * Held on the controller, not on the views, so when the view is recreated, onViewCreated can
     * reapply it without animation.
     */
    private var state = State.INIT

    override fun onViewCreated(view: View, views: ControllerLoginBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.btnForgotPassword.setOnClickListener { onForgotPasswordClicked() }
        views.btnSubmit.setOnClickListener { onSubmitCredentialsButtonClicked() }

        views.btnInitLogin.setOnClickListener { setLoginState(true) }
        views.btnInitSignUp.setOnClickListener { setSignUpState(true) }

        with(views.viewPager) {
            adapter = LoginAdapter(LayoutInflater.from(views.context))
        }

        views.pageIndicator.setViewPager(views.viewPager)

        views.etPassword.setOnEditorActionListener(passwordOnEditorActionListener)

        // Builds the terms text and the entry label before any state is applied.
        setLabels(views)
        // Runs on every view creation, so a recreated view checks the version again.
        getUpdateData()

        // Posted so it runs after layout. presentLoginSignup reads root.measuredHeight, which is 0
        // before layout and would leave the form unshifted.
        views.root.post {
            when (state) {
                State.INIT -> setInitState(animated = false)
                State.SIGNING_UP -> setSignUpState(animated = false)
                State.LOGGING_IN -> setLoginState(animated = false)
            }
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // The screen always uses the green home theme, set as soon as a context exists.
        theme.current = Theme.Green(forEditing = false, forHome = true)
    }

    /**
     * From either form, Back returns to the intro instead of leaving the screen; only from INIT is
     * it passed to the parent.
     */
    override fun handleBack(): Boolean {
        if (state != State.INIT) {
            setInitState(animated = true)
            return true
        }

        return super.handleBack()
    }

    /**
     * state is set before anything runs, so end listeners from an earlier form animation see INIT
     * and skip focusing or showing the keyboard.
     */
    private fun setInitState(animated: Boolean) {
        views?.let { views ->
            state = State.INIT
            views.root.hideKeyboard()

            // The union of both forms' views, so one list hides whichever form is open.
            val formViews = listOf(
                views.btnSubmit,
                views.btnForgotPassword,
                views.tvSignUpDetails,
                views.fieldsBackground,
                views.etFirstName,
                views.nameDivider,
                views.etLastName,
                views.signupDivider,
                views.etEmail,
                views.loginDivider,
                views.etPassword
            )

            val initViews = listOf(
                views.viewPager,
                views.btnInitLogin,
                views.btnInitSignUp,
                views.loginSignupBackground,
                views.tvLoginSignupLabel,
                views.pageIndicator
            )

            // Fades the intro views in, fades all form views out and brings every translated view
            // back to 0 over 600 ms.
            if (animated)
                AnimatorSet().apply {
                    playTogether(initViews
                        .map { ObjectAnimator.ofFloat(it, View.ALPHA, 1f) }
                        .plus(
                            formViews.map {
                                view -> listOf(
                                    ObjectAnimator.ofFloat(view, View.ALPHA, 0f),
                                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f)
                                )
                            }.flatten()
                        )
                        .plus(
                            listOf(
                                ObjectAnimator.ofFloat(views.viewPager, View.TRANSLATION_Y, 0f),
                                ObjectAnimator.ofFloat(views.btnSubmit, View.TRANSLATION_Y, 0f),
                                ObjectAnimator.ofFloat(views.btnForgotPassword, View.TRANSLATION_Y, 0f),
                                ObjectAnimator.ofFloat(views.tvSignUpDetails, View.TRANSLATION_Y, 0f)
                            )
                        )
                    )

                    // The form is set to GONE only if state is still INIT when the fade ends. If
                    // the user opens a form during the 600 ms, hiding here would remove the new
                    // form's views.
                    addEndListener {
                        if (this@LoginController.state == State.INIT) {
                            formViews.forEach { it.visibility = View.GONE }
                        }
                    }

                    duration = 600
                    start()
                }
            else {
                // The instant path sets the same end values directly, with no intermediate frames.
                initViews.forEach { it.alpha = 1f }

                formViews.forEach {
                    it.alpha = 0f
                    it.translationY = 0f
                    it.visibility = View.GONE
                }

                views.viewPager.translationY = 0f
                views.btnSubmit.translationY = 0f
                views.btnForgotPassword.translationY = 0f
                views.tvSignUpDetails.translationY = 0f
            }
        }
    }

    /**
     * Animated calls come from the intro button. Its views are only faded to alpha 0, not hidden,
     * so it can still take taps while a form is open; this guard ignores them. Unanimated restores
     * from onViewCreated skip the guard.
     */
    private fun setSignUpState(animated: Boolean) {
        views?.let { views ->
            if (animated && state != State.INIT) {
                return
            }

            // Sign-up shows the name fields as well as email and password. Submit and the terms
            // text come in late, and focus goes to the first-name field.
            presentLoginSignup(
                listOf(
                    views.fieldsBackground,
                    views.etFirstName,
                    views.nameDivider,
                    views.etLastName,
                    views.signupDivider,
                    views.etEmail,
                    views.loginDivider,
                    views.etPassword
                ),
                listOf(
                    views.btnSubmit,
                    views.tvSignUpDetails
                ),
                State.SIGNING_UP,
                views.etFirstName as EditText,
                "SIGN UP",
                "Sign Up",
                animated
            )
        }
    }

    /**
     * Same guard as setSignUpState; it keeps a tap on the faded intro button from switching forms.
     */
    private fun setLoginState(animated: Boolean) {
        views?.let { views ->
            if (animated && state != State.INIT) {
                return
            }

            // Login shows only email and password. Submit and forgot-password come in late, and
            // focus goes to email.
            presentLoginSignup(
                listOf(
                    views.fieldsBackground,
                    views.loginDivider,
                    views.etEmail,
                    views.etPassword
                ),
                listOf(
                    views.btnSubmit,
                    views.btnForgotPassword
                ),
                State.LOGGING_IN,
                views.etEmail as EditText,
                "LOG IN",
                "Login",
                animated
            )
        }
    }

    /**
     * visibleViews fade in while sliding to the offset. delayedVisibleViews are placed at the
     * offset at once and only fade, after a 400 ms start delay. The intro views fade out, and the
     * pager slides twice as far.
     */
    private fun presentLoginSignup(
        visibleViews: List<View>,
        delayedVisibleViews: List<View>,
        state: State,
        focusView: View,
        submitText: String,
        imeLabel: String,
        animated: Boolean
    ) {
        views?.let { views ->
            val from = -views.root.measuredHeight / 4f

            views.btnSubmit.text = submitText

            // Set before animating, so the end listener can tell whether Back or another state
            // change happened while it ran.
            this.state = state

            (views.fieldsBackground.layoutParams as ConstraintLayout.LayoutParams)
                .topToTop = focusView.id

            // The indicator is moved to the same offset, so after submit it appears where the
            // shifted submit button sits.
            views.loadingIndicator.translationY = from

            val initViews = listOf(
                views.viewPager,
                views.btnInitLogin,
                views.btnInitSignUp,
                views.loginSignupBackground,
                views.tvLoginSignupLabel,
                views.pageIndicator
            )

            if (animated) {
                // Views start at alpha 0 and are made visible before the set starts, so they fade
                // in rather than pop.
                visibleViews.plus(delayedVisibleViews).forEach {
                    it.alpha = 0f
                    it.visibility = View.VISIBLE
                }

                // The late views start at their final position, so their animator changes alpha
                // only.
                delayedVisibleViews.forEach {
                    it.translationY = from
                }

                AnimatorSet().apply {
                    playTogether(
                        visibleViews.map {
                            listOf(
                                ObjectAnimator.ofFloat(it, View.ALPHA, 1f),
                                ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, from)
                            )
                        }.flatten()
                            .plus(delayedVisibleViews.map {
                                ObjectAnimator.ofFloat(it, View.ALPHA, 1f).apply {
                                    duration = 200
                                    startDelay = 400
                                }
                            })
                            .plus(initViews.map {
                                ObjectAnimator.ofFloat(it, View.ALPHA, 0f)
                            })
                            .plus(listOf(
                                ObjectAnimator.ofFloat(views.viewPager, View.TRANSLATION_Y, from * 2f)
                            )))

                    addEndListener {
                        // Focus and keyboard are applied only if this form is still current when
                        // the animation ends.
                        if (this@LoginController.state == state) {
                            focusView.requestFocus()
                            views.root.showKeyboard()
                        }
                    }

                    duration = 600
                    start()
                }
            } else {
                // The instant path jumps straight to the end values and requests focus, but does
                // not open the keyboard.
                visibleViews.plus(delayedVisibleViews).forEach {
                    it.visibility = View.VISIBLE
                    it.alpha = 1f
                    it.translationY = from
                }

                initViews.forEach {
                    it.alpha = 0f
                }

                views.viewPager.translationY = from * 2f

                focusView.requestFocus()
            }

            // The password field's GO key shows the current form's wording.
            views.etPassword.setImeActionLabel(imeLabel, EditorInfo.IME_ACTION_GO)
        }
    }

    private fun setLabels(views: ControllerLoginBinding) {
        with(views.tvSignUpDetails) {

            // The two link spans open the terms and privacy modals through the click handlers
            // below.
            text = Spans("By signing up, you are agreeing to our\n")
                .appendSpans("terms of service", Span.Link { onTermsOfServiceClicked() })
                .appendSpans(" and ")
                .appendSpans("privacy policy", Span.Link { onPrivacyPolicyClicked() })
                .appendSpans(".")

            // Without a LinkMovementMethod, a TextView does not pass taps to clickable spans, so
            // the links would do nothing.
            if ((movementMethod == null || movementMethod !is LinkMovementMethod) && linksClickable) {
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        // The two action words use the medium font and the linking words the light one.
        views.tvLoginSignupLabel.text = Spans()
            .appendSpans("Sign Up", Span.Font(views.context, com.cloversites.echo.R.font.brandon_text_medium_normal))
            .appendSpans(" to get started, or ", Span.Font(views.context, com.cloversites.echo.R.font.brandon_text_light_normal))
            .appendSpans("Log In", Span.Font(views.context, com.cloversites.echo.R.font.brandon_text_medium_normal))
            .appendSpans(" to your account.", Span.Font(views.context, com.cloversites.echo.R.font.brandon_text_light_normal))
    }

    /**
     * Submit needs a non-empty email and password; the name fields are never checked.
     * TextUtils.isEmpty tests only length, so whitespace passes.
     */
    private fun onSubmitCredentialsButtonClicked() {
        views?.let { views ->
            val email = views.etEmail.text.toString()
            val password = views.etPassword.text.toString()

            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                // Disabled until enableSubmit runs after an error, so repeat taps cannot send a
                // second request. On success it stays disabled while the popup leads away.
                views.btnSubmit.isEnabled = false
                views.loadingIndicator.alpha = 0f
                views.loadingIndicator.visibility = View.VISIBLE
                views.loadingIndicator.startAnimation()

                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(views.btnSubmit, View.ALPHA, 0f),
                        ObjectAnimator.ofFloat(views.loadingIndicator, View.ALPHA, 1f)
                    )

                    duration = 100
                    start()
                }

                // The branch below depends on state. Any value other than LOGGING_IN creates an
                // account, which in practice is the sign-up form, since submit is hidden in INIT.
                views.root.hideKeyboard()

                when (state) {
                    State.LOGGING_IN -> {
                        // observeOn moves the callbacks to the main thread so they can touch
                        // views. The AutoDispose scope drops them once the controller's scope
                        // ends.
                        networkService.login(fcmTokenManager, email, password)
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(Consumer<Payload> {
                                // The first component of the Payload is the account; its firstName
                                // may be null or empty, and showWelcomeBack handles both.
                                val account = it.component1()
                                ObjectAnimator.ofFloat(views.loadingIndicator, View.ALPHA, 0f)
                                    .setDuration(300)
                                    .start()
                                showWelcomeBack(account.firstName)
                            }, Consumer<Throwable> {
                                it.printStackTrace()
                                // A Throwable that isn't an ApiException gives null, which
                                // presentErrorWithMessage turns into its default text.
                                presentErrorWithMessage((it as? ApiException)?.errorMessage)
                            })
                    }
                    else -> {
                        networkService
                            .createAccount(
                                fcmTokenManager,
                                email,
                                password,
                                views.etFirstName.text.toString(),
                                views.etLastName.text.toString()
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe(Consumer<Payload> {
                                ObjectAnimator.ofFloat(views.loadingIndicator, View.ALPHA, 0f)
                                    .setDuration(300)
                                    .start()
                                showAccountCreated()
                            }, Consumer<Throwable> {
                                presentErrorWithMessage((it as? ApiException)?.errorMessage)
                            })
                    }
                }
            } else {
                showDialog(
                    "Missing Information",
                    "Please enter your email address and password.",
                    "OK"
                )
            }
        }
    }

    private fun onForgotPasswordClicked() {
        navigatorFactory.forgotPasswordWebViewNavigator().push(ModalHandler())
    }

    private fun onTermsOfServiceClicked() {
        navigatorFactory.tosWebViewNavigator().push(ModalHandler())
    }

    private fun onPrivacyPolicyClicked() {
        navigatorFactory.privacyWebViewNavigator().push(ModalHandler())
    }

    /**
     * GO on the password field runs the same submit path and returns true to consume the action;
     * other actions return false and keep their default handling.
     */
    private val passwordOnEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        when (actionId) {
            EditorInfo.IME_ACTION_GO -> {
                onSubmitCredentialsButtonClicked()
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The name is upper-cased with the default locale, so "Ann" becomes "WELCOME BACK, ANN!". The
     * !! follows isEmpty returning false, which rules out null, and a null or empty name gives the
     * plain title.
     */
    private fun showWelcomeBack(name: String?) {
        PopupAlertController()
            .setIcon(com.cloversites.echo.R.drawable.ic_prayer_answered)
            .setTitle(if (!TextUtils.isEmpty(name)) "WELCOME BACK, ${name!!.uppercase(Locale.getDefault())}!" else "WELCOME BACK!")
            .setAutoDismissing(autoDismissing = true)
            .setDismissBlock(::dismiss)
            .present(popupRouter)
    }

    private fun showAccountCreated() {
        PopupAlertController()
            .setIcon(com.cloversites.echo.R.drawable.ic_prayer_answered)
            .setTitle("YOUR ACCOUNT WAS CREATED!")
            .setAutoDismissing(autoDismissing = true)
            .setDismissBlock(::dismiss)
            .present(popupRouter)
    }

    /**
     * On failure, shakes every field view and only then shows the dialog and restores the submit
     * button.
     */
    private fun presentErrorWithMessage(errorMessage: String?) {
        val views = views ?: return

        val message = errorMessage ?: "An error occurred. Please try again."

        // Keyframe times are fractions of the 400 ms set: 0 px at 0, -12 px from 40 to 120 ms, +12
        // at 160 to 200 ms, then ±8, and back to 0 at 400 ms.
        val errorAnimator = PropertyValuesHolder.ofKeyframe(
            View.TRANSLATION_X,
            Keyframe.ofFloat(0f, 0f),
            Keyframe.ofFloat(0.1f, -12f),
            Keyframe.ofFloat(0.2f, -12f),
            Keyframe.ofFloat(0.3f, -12f),
            Keyframe.ofFloat(0.4f, 12f),
            Keyframe.ofFloat(0.5f, 12f),
            Keyframe.ofFloat(0.6f, -8f),
            Keyframe.ofFloat(0.7f, -8f),
            Keyframe.ofFloat(0.8f, 8f),
            Keyframe.ofFloat(0.9f, 8f),
            Keyframe.ofFloat(1f, 0f)
        )

        AnimatorSet().apply {
            // Every form field is included; fields set to GONE for the login form are animated
            // too, but show no effect.
            playTogether(
                listOf(
                    views.fieldsBackground,
                    views.etFirstName,
                    views.nameDivider,
                    views.etLastName,
                    views.signupDivider,
                    views.etEmail,
                    views.loginDivider,
                    views.etPassword
                ).map {
                    ObjectAnimator.ofPropertyValuesHolder(it, errorAnimator)
                }
            )

            // The dialog waits until the shake finishes, and the button is restored at the same
            // moment.
            addEndListener {
                showDialog("Error", message, "OK")
                enableSubmit()
            }

            duration = 400
            start()
        }
    }

    /**
     * Fades submit back in and the indicator out over 100 ms.
     */
    private fun enableSubmit() {
        views?.let { views ->
            views.btnSubmit.isEnabled = true

            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(views.btnSubmit, View.ALPHA, 1f),
                    ObjectAnimator.ofFloat(views.loadingIndicator, View.ALPHA, 0f)
                )

                // The indicator keeps spinning until it is fully faded, then stops and leaves the
                // layout.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        views.loadingIndicator.stopAnimation()
                        views.loadingIndicator.visibility = View.GONE
                    }
                })

                duration = 100
                start()
            }
        }
    }

    /**
     * Replaces the navigation root with home using a fade, leaving the login screen entirely.
     */
    fun dismiss() {
        navigatorFactory.homeNavigator().setRoot(FadeHandler())
    }

    /**
     * A new Retrofit client with a Gson converter is built on each call; the base address passes
     * through Environment.url first.
     */
    private fun getUpdateData() {
         val retrofit = Retrofit.Builder()
            .baseUrl(Environment.url("https://admin.app-service.example/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val api = retrofit.create(UpdateAPI::class.java)
        val call = api.getVersionData()

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread. The upgrade modal is pushed when the server's android value is above
        // currentVersion, the installed build's version code.
        call.enqueue(object : Callback<UpdateDataClass> {
            override fun onResponse(call: Call<UpdateDataClass>, response: Response<UpdateDataClass>) {
                if (response.isSuccessful) {
                    val versionData = response.body()
                    // If no application context remains, for example after the controller
                    // detached, the response is dropped without comparing.
                    val currentVersion = applicationContext?.run { packageManager.getPackageInfo(packageName, 0).versionCode } ?: return
                    // Installed 41 with server value 42 pushes the modal; equal or higher does
                    // nothing. Unsuccessful HTTP responses are ignored.
                    if (currentVersion < versionData!!.data.android){
                        navigatorFactory.upgradeAppNavigator().push(ModalHandler())
                        return
                    }
                }
            }

            // A failed request only logs; the screen carries on without the version check.
            override fun onFailure(call: Call<UpdateDataClass>, t: Throwable) {
                // Handle network failure
                Log.w("Fail to get the data..", "err")
            }
        })

    }
}
