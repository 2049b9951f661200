/*
 * Retailer home screen: it builds the dashboard from saved login data, refreshes it from the
 * server on every resume and hosts the dialogs for adding, enrolling and removing customers.
 * onCreate sets up insets, update checks, views and banners. refreshDashboard then fills counts,
 * shop name, feature flags and keysLeft, and on success chains loadDashboardStats and
 * loadPendingCount. Every API call reuses retailerId and loginToken, which initViews reads from
 * prefs. Dialogs that start another activity leave state in fields (imeiInput, customerPhotoView,
 * adImageView and the base64 strings), and onActivityResult fills them in when that activity
 * returns.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendeno.emilocker.coreui.AppLoader;
import com.fendeno.emilocker.coreui.BannerAdapter;
import com.fendeno.emilocker.coreui.BannerModel;
import com.fendeno.emilocker.coreui.BannerPopup;
import com.fendeno.emilocker.coreui.Brand;
import com.fendeno.emilocker.coreui.BrandUi;
import com.fendeno.emilocker.coreui.PremiumDialog;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.RetailerSelfUpdate;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameResponseModel;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;

import de.hdodenhof.circleimageview.CircleImageView;

import emi.DueDateHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import receivers.ConnectivityReceiver;

import helpers.PrefsHelper;

import receivers.OpenActivityReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.EnrolmentLauncher;
import ui.FormFieldFactory;
import ui.ViewUtil;

import util.AppGate;
import util.CrashReporter;
import util.DialogHelper;
import util.SdkInit;
import util.ToastUtil;

/**
 * Both listener interfaces are implemented here. Drawer menu taps land in
 * onNavigationItemSelected, and the cards that initViews registers with `this` land in onClick.
 * Most other tiles use method references instead.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Static, so the double-press-to-exit timestamp belongs to the class, not to one activity
     * instance. It starts at 0, which makes the first press only show the hint.
     */
    private static long lastBackPressed;
    /**
     * Created in onCreate before the activity starts, as the Activity Result API needs. Its
     * callback only records that the prompt was shown.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private DrawerLayout drawerLayout;
    /**
     * Filled from the refresh response. A null check guards each write, so a layout without one of
     * these views still refreshes.
     */
    private TextView loginKeyText, totalCountText, unlockCountText, lockCountText;
    /**
     * Raw list from the refresh response. Only element 0 is read, cast to ProfileDataModel, for
     * the shop name and the login-key count.
     */
    List shops;
    /**
     * Read once in initViews from prefs ("1" means true). It decides which tool tile
     * arrangeShortcuts puts in the tools grid: the credit-check card or the EMI calculator card.
     */
    private boolean useTopShortcut = false;
    /**
     * Gates showNewCustomerDialog together with keysLeft. The form is blocked only when this is
     * false and keysLeft is exactly 0.
     */
    private boolean isUnlimited = false;
    /**
     * -1 means the count is not known yet, so the out-of-keys gate cannot trip before a refresh
     * parses a real number.
     */
    private int keysLeft = -1;
    /**
     * Only the first refresh shows the full-screen loader. Later refreshes from onResume or
     * pull-to-refresh rely on the swipe indicator alone.
     */
    private boolean firstRefresh = true;
    /**
     * Keeps the missing-shop-name prompt to at most once per activity instance, even though
     * refreshDashboard runs on every resume.
     */
    private boolean shopPromptShown = false;
    AppLoader loader;
    private Toolbar toolbar;
    /**
     * Registered in onStart and unregistered in onStop, so each receiver is live only while the
     * screen is visible.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set in initViews from prefs. Every Retrofit call in this class sends this value with
     * loginToken.
     */
    int retailerId;
    String loginToken;
    /**
     * Starts as the saved FCM token. onFcmTokenReceived overwrites it when a fresh token arrives.
     */
    String deviceToken;
    /** Auto-scroll of the banner pager. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until startBannerAutoScroll runs with more than one banner. onPause and onDestroy
     * remove it from mainHandler, and onResume re-posts it.
     */
    private Runnable bannerScrollTask;
    /**
     * Filled by loadFinanceNames. The finance spinner's positions index straight into this list
     * when createCustomer picks the finance id.
     */
    private final List<FinanceNameModel> financeNames = new ArrayList<>();

    /**
     * Setup order matters here. The permission launcher must exist before the activity starts, and
     * initViews must run before handleIntentActions, because the dialogs it may open use the
     * loader and the saved credentials.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> saveNotificationPermission(isGranted)
        );

        setContentView(R.layout.activity_dashboard);
        // Draw edge-to-edge and pad the header below the status bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Pads the header by the larger top inset of the status bar or display cut-out. The insets
        // are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.dashboard_header), (v, insets) -> {
            v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout()).top, 0, 0);
            return insets;
        });

        // These SDK and service setup calls run before any view work, using the application
        // context so they are not tied to this activity.
        SdkInit.initSdk(getApplicationContext());
        SdkInit.initServices(getApplicationContext());
        AppGate.check(this);
        // Starts the Play in-app update check. Any result arrives later through
        // onFlexibleUpdateState.
        initAppUpdates();
        // Optional in-app update prompt, looked up by name.
        try {
            // Looks up the static method by name and invokes it with this activity. Any failure,
            // including a missing method, is swallowed, so the dashboard still opens.
            RetailerSelfUpdate.class.getMethod("checkInApp", Activity.class).invoke(null, this);
        } catch (Throwable ignored) {}
        // Must run before loadBanners and handleIntentActions, because it sets retailerId,
        // loginToken and the loader they use.
        initViews();
        try {
            // Both views are optional in the layout, hence the null checks. The surrounding catch
            // keeps a binding error from stopping onCreate.
            View btnAddCustomer = findViewById(R.id.btn_add_customer);
            if (btnAddCustomer != null) btnAddCustomer.setOnClickListener(this::onAddCustomerClick);
            View btnSetupVideos = findViewById(R.id.card_setup_videos);
            if (btnSetupVideos != null) btnSetupVideos.setOnClickListener(this::onSetupVideosClick);
        } catch (Throwable ignored) {}
        // Uses the retailerId that initViews just loaded, and falls back to prefs if that is still
        // 0.
        loadBanners();
        // CrashReporter is attached to the content container here and again in onNewIntent.
        CrashReporter.attach(this, R.id.dashboard_content);
        View liveDot = findViewById(R.id.live_dot);
        if (liveDot != null) ViewUtil.startPulse(liveDot);
        // Intent extras can open the new-customer form, the pending list or the enrol sheet
        // straight away on launch.
        handleIntentActions(getIntent());
        // One-time prompt for Android 13+ so the app can post lock/unlock alerts.
        requestNotificationPermission();
        // If the user previously declined, nudge them (at most once every ~3 days) to enable it.
        maybePromptNotifications();
    }

    /**
     * Binds views and click handlers, loads the saved identity and credentials, and starts the
     * side requests for warranty keys and finance names. It ends with the drawer locked closed.
     */
    private void initViews() {
        // One loader instance is shared by every network action here. Callers check isShowing
        // before cancelling it.
        loader = ToastUtil.createLoader(this, getResources().getString(R.string.dashboard_loader_text));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // Apply the brand header colour + matching system bar.
        int brandColor = Brand.color(this, 0);
        if (brandColor != 0) {
            toolbar.setBackgroundColor(brandColor);
            Brand.tintStatusBar(this);
        }
        toolbar.inflateMenu(R.menu.menu_dashboard_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        View navHeader = navigationView.getHeaderView(0);  // This is the inflated headerLayout as a View
        TextView navUserName = navHeader.findViewById(R.id.nav_user_name);
        TextView navPhoneNumber = navHeader.findViewById(R.id.nav_phone);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        // These three cards are required, because setOnClickListener runs on them without a null
        // check. They are handled by the onClick switch.
        CardView btnAllCustomers = findViewById(R.id.card_all_customers);
        CardView btnReferralProgram = findViewById(R.id.card_referral);
        CardView btnSettings = findViewById(R.id.card_settings);
        loginKeyText = findViewById(R.id.tv_login_keys);
        totalCountText = findViewById(R.id.tv_total_count);
        unlockCountText = findViewById(R.id.tv_unlock_count);
        TextView tvPersonName = findViewById(R.id.tv_person_name);
        lockCountText = findViewById(R.id.tv_lock_count);
        LinearLayout statsRow = findViewById(R.id.stats_row);
        btnAllCustomers.setOnClickListener(this);
        btnReferralProgram.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        if(statsRow!=null)
        statsRow.setOnClickListener(this);

        View btnSellWarranty = findViewById(R.id.btn_sell_warranty);
        if (btnSellWarranty != null) btnSellWarranty.setOnClickListener(this::onSellWarrantyClick);

        // Chooses whether the CIBIL check or the EMI calculator tile shows in the tools grid.
        useTopShortcut = "1".equals(PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.KEY_USE_TOP_SHORTCUT));
        // Both tool cards get listeners here. Which one is actually shown is decided later by
        // arrangeShortcuts through useTopShortcut.
        View btnCibil = findViewById(R.id.card_cibil);
        if (btnCibil != null) btnCibil.setOnClickListener(this::onCibilCheckClick);
        View btnEmiCalc = findViewById(R.id.card_emi_calc);
        if (btnEmiCalc != null) btnEmiCalc.setOnClickListener(this::onEmiCalculatorClick);
        View btnInstallments = findViewById(R.id.card_installments);
        if (btnInstallments != null) btnInstallments.setOnClickListener(this::onInstallmentsClick);
        View btnPending = findViewById(R.id.card_pending);
        if (btnPending != null) btnPending.setOnClickListener(this::onPendingRefreshClick);
        // First arrangement uses the visibility from the layout. refreshDashboard runs it again
        // once the referral and advertisement flags are known.
        arrangeShortcuts();

        // Warranty key balances; the card stays hidden when there are none.
        loadWarrantyKeys();

        // Credentials are read after the warranty-key request is sent. loadWarrantyKeys reads the
        // same prefs itself rather than these fields.
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        deviceToken = PrefsHelper.getString(prefs, PrefsHelper.KEY_FCM_TOKEN);
        loginToken =PrefsHelper.getString(prefs, PrefsHelper.KEY_LOGIN_TOKEN);
        // Read as an int here, while loadWarrantyKeys and loadBanners parse the same key from a
        // string.
        retailerId = PrefsHelper.getInt(prefs, PrefsHelper.KEY_RETAILER_ID);

        // Wires the lock-message and advertisement cards. Their visibility is set later by the
        // refresh flags.
        bindQuickActions();
        // Asynchronous. A new-customer form opened before this returns lists only the "Personal
        // Finance" fallback.
        loadFinanceNames();
        String userName = PrefsHelper.getString(prefs, PrefsHelper.KEY_USER_NAME);
        String userPhone = PrefsHelper.getString(prefs, PrefsHelper.KEY_USER_PHONE);

// Set profile section (logged-in user details).
        tvPersonName.setText(userName != null && !userName.isEmpty() ? userName : "Retailer");
        TextView tvUserId = findViewById(R.id.tv_user_id);
        // Shows a dash when no positive retailer id is saved, for example before the first login
        // data is stored.
        if (tvUserId != null) tvUserId.setText(retailerId > 0 ? String.valueOf(retailerId) : "—");

// Set drawer header data
        navUserName.setText(userName);
        navPhoneNumber.setText(userPhone);
        TextView tvShopName = findViewById(R.id.tv_dash_shop_name);
        if (tvShopName != null) {
            String shopName = PrefsHelper.getString(prefs, PrefsHelper.KEY_SHOP_NAME);
            // Falls back to the user's name. The header keeps its layout text only when both are
            // empty.
            if (shopName == null || shopName.isEmpty()) shopName = userName;
            if (shopName != null && !shopName.isEmpty()) tvShopName.setText(shopName);
        }

        // Hide the unused home views
        View hiddenCard = findViewById(R.id.card_legacy);
        // These same views are hidden again on every resume by hideLegacyViews.
        if (hiddenCard != null) hiddenCard.setVisibility(View.GONE);
        View hiddenSection = findViewById(R.id.legacy_section);
        if (hiddenSection != null) hiddenSection.setVisibility(View.GONE);

        View brand = findViewById(R.id.img_brand_logo);
        // Tapping the brand logo replays the splash screen with a fade.
        if (brand != null) brand.setOnClickListener(this::onSplashClick);

        View unusedTile = findViewById(R.id.card_unused);
        if (unusedTile != null) unusedTile.setVisibility(View.GONE);
        View unusedButton = findViewById(R.id.btn_unused);
        if (unusedButton != null) unusedButton.setVisibility(View.GONE);

        // Pull-to-refresh runs the same path as onResume.
        swipeRefresh.setOnRefreshListener(this::refreshDashboard);
        toolbar.setOnMenuItemClickListener(this::onToolbarItemSelected);
        loadProfileAvatar();
        navigationView.setNavigationItemSelectedListener(this);
        // Runs last, so the toolbar's navigation icon is removed after everything else has
        // configured the toolbar.
        lockDrawerClosed();
    }

    /** Keeps the drawer closed and removes the toolbar navigation icon. */
    private void lockDrawerClosed() {
        // With the drawer locked closed it cannot be opened by a swipe. Navigation items are then
        // reachable only if something opens the drawer in code.
        drawerLayout.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationIcon(null);
    }

    /** Binds the toolbar profile action (initials or photo); tapping it opens the profile. */
    private void loadProfileAvatar() {
        // The whole binding sits in one catch, so a missing menu item or action view simply leaves
        // the toolbar without a profile avatar.
        try {
            MenuItem profileItem = toolbar.getMenu().findItem(R.id.action_profile);
            if (profileItem == null) return;
            View actionView = profileItem.getActionView();
            if (actionView == null) return;
            android.widget.TextView initialsView = actionView.findViewById(R.id.avatar_initials);
            CircleImageView avImg = actionView.findViewById(R.id.avatar_image);
            SharedPreferences prefs = PrefsHelper.getPrefs(this);
            // Initials are derived from the saved user name by CrashReporter.initials.
            if (initialsView != null) initialsView.setText(CrashReporter.initials(PrefsHelper.getString(prefs, PrefsHelper.KEY_USER_NAME)));
            // Saved profile photo replaces the initials.
            String photo = PrefsHelper.getString(prefs, PrefsHelper.KEY_PROFILE_PHOTO);
            if (avImg != null && initialsView != null && photo != null && !photo.trim().isEmpty()) {
                // A stored value without an http prefix is treated as a path and joined to a fixed
                // base address.
                String url = photo.startsWith("http") ? photo : "https://portal.vendor.example/" + photo;
                avImg.setVisibility(android.view.View.VISIBLE);
                initialsView.setVisibility(android.view.View.GONE);
                // Glide loads asynchronously and circle-crops the photo to match the initials
                // badge it replaces.
                Glide.with(this).load(url).apply(new RequestOptions().circleCrop()).into(avImg);
            }
            // The action view takes its own click listener, because a custom action view does not
            // pass clicks to onToolbarItemSelected.
            actionView.setOnClickListener(v -> onProfileClick(v));
        } catch (Throwable ignored) { }
    }

    private void onProfileClick(View v) {
        openActivity(ProfileActivity.class);
    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Cancels the loader first so it does not stay over the new screen, then closes the drawer if
     * it happens to be open.
     */
    void openActivity(Class<?> clazz) {
        if (loader.isShowing())
            loader.cancel();
        startActivity(new Intent(this, clazz));
        closeDrawer();
    }

    /**
     * Called from onResume, pull-to-refresh and the "Done" button after adding a customer. One
     * call updates shop name, flags, counts and keysLeft, and on code 200 chains the stats and
     * pending-count requests.
     */
    public void refreshDashboard() {
        if (firstRefresh) loader.show();
        firstRefresh = false;
        // The token arrives asynchronously. The refresh request below already uses the current
        // deviceToken, so a new token is only sent on the next refresh.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenReceived);
        // The extended call also returns the DLC / Apple key counts.
        Retrofit_Client.getInstance().getApi().updateRetailerDataExt(deviceToken, "2.1.386", "", "", retailerId, loginToken, "1").enqueue(new Callback<UpdateRetailerDataModel>() {
            @Override
            public void onResponse(Call<UpdateRetailerDataModel> call, Response<UpdateRetailerDataModel> response) {
                // A null body covers HTTP errors and unparsable replies. Those go to the else
                // branch with the generic retry toast.
                if (response.body() != null) {
                    swipeRefresh.setRefreshing(false);
                    // The application code inside the body decides the outcome, separately from
                    // the HTTP status.
                    switch (response.body().getCode()) {
                        case 200: {
                            shops = response.body().getShop();
                            // Show the shop name and remember it.
                            try {
                                // Only the first shop entry is used. An empty or null list gives a
                                // null profile, which skips both the prompt and the name update.
                                com.fendeno.emilocker.retailer.data.models.ProfileDataModel profile =
                                        (shops != null && !shops.isEmpty()) ? (com.fendeno.emilocker.retailer.data.models.ProfileDataModel) shops.get(0) : null;
                                String shopName = (profile != null) ? profile.getShopName() : null;
                                // Prompt once when the account has no shop name.
                                if ((shopName == null || shopName.trim().isEmpty()) && profile != null && !shopPromptShown) {
                                    // The flag is set before the dialog opens, so a quick second
                                    // refresh cannot stack another prompt.
                                    shopPromptShown = true;
                                    promptShopName(profile);
                                }
                                if (shopName != null && !shopName.trim().isEmpty()) {
                                    TextView tvShop = findViewById(R.id.tv_dash_shop_name);
                                    if (tvShop != null) tvShop.setText(shopName);
                                    // Saved so initViews can show the name on the next launch
                                    // before any network reply.
                                    PrefsHelper.putString(PrefsHelper.getPrefs(DashboardActivity.this), PrefsHelper.KEY_SHOP_NAME, shopName);
                                }
                            } catch (Throwable ignored) {}

                            // Feature flags — reveal features only when enabled.
                            View vRef = findViewById(R.id.card_referral);
                            // Both flags only set visibility. arrangeShortcuts then reads that
                            // visibility to decide whether each tile joins the tools grid.
                            if (vRef != null) vRef.setVisibility(response.body().isReferralEnabled() ? View.VISIBLE : View.GONE);
                            View vAd = findViewById(R.id.card_advertisement);
                            if (vAd != null) vAd.setVisibility(response.body().isAdBroadcastEnabled() ? View.VISIBLE : View.GONE);

                            // Must run after the two flags above, because arrangeShortcuts adds
                            // referral and advertisement tiles only when they are VISIBLE.
                            arrangeShortcuts();

                            if (lockCountText != null) lockCountText.setText(String.valueOf(response.body().getLock()));
                            if (unlockCountText != null) unlockCountText.setText(String.valueOf(response.body().getUnlock()));
                            if (totalCountText != null) totalCountText.setText(String.valueOf(response.body().getAll()));
                            // Show the "no devices yet" hint only when the dealer has none yet.
                            try {
                                // Null counts read as 0. For example lock 0 and unlock null gives
                                // noDevices true, which shows the hint and starts pulsing the add
                                // button.
                                int locked = response.body().getLock() == null ? 0 : response.body().getLock();
                                int unlocked = response.body().getUnlock() == null ? 0 : response.body().getUnlock();
                                boolean noDevices = (locked + unlocked) == 0;
                                View hintView = findViewById(R.id.empty_hint);
                                if (hintView != null) hintView.setVisibility(noDevices ? View.VISIBLE : View.GONE);
                                View btnAddCustomer = findViewById(R.id.btn_add_customer);
                                if (btnAddCustomer != null) { if (noDevices) ViewUtil.startPulse(btnAddCustomer); else ViewUtil.stopPulse(btnAddCustomer); }
                            } catch (Throwable ignored) {}
                            // Text shows whatever getLoginKey returns, turned into a string.
                            if (loginKeyText != null && shops != null && !shops.isEmpty()) {
                                loginKeyText.setText(String.valueOf(((ProfileDataModel) shops.get(0)).getLoginKey()));
                            }
                            // Track keys left for the out-of-keys gate.
                            try {
                                if (shops != null && !shops.isEmpty()) {
                                    // Parses the same value as a trimmed integer. A non-numeric
                                    // value throws and leaves keysLeft as it was, so the gate
                                    // keeps its previous state.
                                    keysLeft = Integer.parseInt(String.valueOf(((ProfileDataModel) shops.get(0)).getLoginKey()).trim());
                                }
                            } catch (Throwable ignored) {}
                            // Key counts and the lock shortcuts are bound only on a successful
                            // refresh.
                            bindKeyCounts(response.body());
                            loader.cancel();
                            // Stats are requested only after code 200, and they in turn trigger
                            // loadPendingCount.
                            loadDashboardStats();
                            break;
                        }
                        case 401:
                            // 401 goes to the shared unauthorized handler and 403 to the suspended
                            // screen. Both cancel the loader without a toast.
                            ToastUtil.handleUnauthorized(DashboardActivity.this);
                            loader.cancel();
                            break;
                        case 403:
                            SdkInit.showSuspended(DashboardActivity.this);
                            loader.cancel();
                            break;
                        default:
                            loader.cancel();
                            BrandUi.toast(DashboardActivity.this, "Could not refresh — pull down to retry");
                            break;
                    }
                } else {
                    // The swipe indicator is stopped in every branch, so pull-to-refresh never
                    // stays spinning.
                    swipeRefresh.setRefreshing(false);
                    loader.cancel();
                    BrandUi.toast(DashboardActivity.this, "Could not refresh — pull down to retry");
                }
            }

            @Override
            public void onFailure(Call<UpdateRetailerDataModel> call, Throwable t) {
                // Network failures only stop the indicators. No message is shown, and the last
                // values stay on screen.
                swipeRefresh.setRefreshing(false);
                loader.cancel();
            }
        });
    }

    /**
     * Returning true marks the item as handled for every id, including ids with no case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_profile:
                openActivity(ProfileActivity.class);
                break;
            case R.id.nav_settings:
                openSettingsScreen();
                break;
            case R.id.nav_change_password:
                openActivity(ChangePasswordActivity.class);
                break;
            case R.id.nav_logout:
                // Logout signs out of Firebase, wipes the saved prefs and then starts the login
                // screen. finish removes the dashboard from the back stack.
                FirebaseAuth.getInstance().signOut();
                PrefsHelper.clear(this);
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

                break;
            case R.id.nav_app_info:
                openActivity(AppInformationActivity.class);
                break;
            case R.id.nav_share:
                // DialogHelper builds its dialog from this activity and hands it to shareApp.
                DialogHelper.shareApp(DialogHelper.create(this));
                break;
            case R.id.nav_close:
                closeDrawer();
                break;
        }
        return true;
    }

    /**
     * Created in initAppUpdates. The listener is registered only when a flexible update starts.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;

    private void initAppUpdates() {
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // The listener exists from the start, but it receives install states only after
        // onFlexibleUpdateState registers it.
        installStateListener = state -> onInstallStateChanged(state);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Only a successful info lookup is handled. Failures are ignored, so the screen works
        // without Play update support.
        appUpdateInfoTask.addOnSuccessListener(info -> onFlexibleUpdateState(info));
    }

    /**
     * Request code that onActivityResult checks to learn whether the flexible flow was declined.
     */
    private static final int REQ_UPDATE = 530;

    // Update type 0 = flexible.
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Starts the Play-managed flexible flow. The download runs in the background and
            // reports through installStateListener.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, REQ_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // If the flow cannot start, the listener is removed at once, since no install state
            // will follow.
            unregisterInstallListener();
        }
    }

    private static final int REQ_UPDATE_IMMEDIATE = 530;

    // Update type 1 = immediate.
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // The immediate flow takes over the screen until the update installs. A failure to
            // start is only logged.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQ_UPDATE_IMMEDIATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    // Re-checks a pending update whenever the screen comes back.
    private void registerInstallListener() {
        // Despite the name, nothing is registered here. It fetches the current update info on each
        // resume so a finished download or an interrupted immediate update is picked up again.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onImmediateUpdateState(info));
    }

    // Removes the install listener — prevents memory leaks
    private void unregisterInstallListener() {
        // Both null checks are needed, because onDestroy and onActivityResult may call this before
        // initAppUpdates has run.
        if (appUpdateManager != null && installStateListener != null)
            appUpdateManager.unregisterListener(installStateListener);
    }

    // Install status 11 = downloaded.
    private void onInstallStateChanged(InstallState state) {
        // Only the DOWNLOADED state matters. The restart prompt then lets the user apply it.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        }
    }

    // Availability 2 = update available; starts a flexible update, else an immediate one.
    private void onFlexibleUpdateState(AppUpdateInfo info) {
        // Flexible is preferred. The listener is registered before the flow starts so the
        // DOWNLOADED state cannot be missed. Immediate is used only when flexible is not allowed.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateManager.registerListener(installStateListener);
                startFlexibleUpdate(info);
            } else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdate(info);
            }
        }
    }

    // Shows the restart prompt for a downloaded update and resumes an update already in progress (3).
    private void onImmediateUpdateState(AppUpdateInfo info) {
        // A download finished while the app was in the background shows the restart prompt on
        // return.
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateReadySnackbar();
        }
        // An immediate update that was interrupted is resumed, as Play Core expects on every
        // resume.
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startImmediateUpdate(info);
        }
    }

    // Shows a Snackbar when the update is downloaded and ready to install
    private void showUpdateReadySnackbar() {
        // Indefinite length keeps the prompt until the user acts. It is anchored to the drawer
        // layout, which is the root of this screen.
        Snackbar snackbar = Snackbar.make(drawerLayout, "update downloaded", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Restart", this::onCompleteUpdateClick);
        snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action));
        snackbar.show();
        // The download has already finished, so the install listener is no longer needed.
        unregisterInstallListener();
    }

    // Called when the user taps "Restart" on the snackbar — installs the update
    private void onCompleteUpdateClick(View view) {
        try {
            // completeUpdate installs the downloaded update and restarts the app.
            appUpdateManager.completeUpdate();
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
    }

    // Toolbar menu
    private boolean onToolbarItemSelected(MenuItem item) {

        // Returning false means the event is not marked as consumed, though the matching screen is
        // opened either way.
        if (item.getItemId() == R.id.action_notifications) {
            openActivity(NotificationActivity.class);
        } else if (item.getItemId() == R.id.action_profile) {
            openActivity(ProfileActivity.class);
        }
        return false;
    }

    // Keeps the latest FCM token for the refresh call.
    private void onFcmTokenReceived(Task<String> task) {
        // A failed token task is ignored and the previous deviceToken is kept.
        if (!task.isSuccessful())
            return;
        deviceToken = task.getResult();
    }

    // Locked Devices
    private void onLockedDevicesClick(View view) {
        // Both device shortcuts open the same activity without any extra, so that screen gets no
        // locked or unlocked filter from here.
        openActivity(ExtLockActivity.class);
    }

    // Unlocked Devices
    private void onUnlockedDevicesClick(View view) {
        openActivity(ExtLockActivity.class);
    }

    // Show splash
    private void onSplashClick(View view) {
        // A plain start of the splash activity; this activity stays on the back stack beneath it.
        startActivity(new Intent(this, SplashActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // IMEI scan -> put up to 15 digits into the IMEI field.
        if (requestCode == 7801 && resultCode == RESULT_OK && data != null && imeiInput != null) {
            // Keeps digits only and cuts to the first 15. For example "35 12-90 4" becomes
            // "3512904", and a 17-digit scan keeps its first 15 digits.
            String imeiIn = data.getStringExtra("ocr_text");
            if (imeiIn != null) {
                String digits = imeiIn.replaceAll("[^0-9]", "");
                if (digits.length() > 15) digits = digits.substring(0, 15);
                imeiInput.setText(digits);
            }
            // Clearing the reference ensures a later scan result cannot write into a field from a
            // dismissed dialog. The early return skips the other checks.
            imeiInput = null;
            return;
        }

        // A declined or cancelled update flow removes the install listener, because no download
        // will report.
        if (requestCode == REQ_UPDATE && resultCode != RESULT_OK) {
            unregisterInstallListener();
        }

        // Advertisement banner picked from the gallery.
        if (requestCode == REQ_PICK_BANNER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The chosen image is decoded at full size first and then shrunk if needed.
            try {
                android.net.Uri uri = data.getData();
                Bitmap bmp = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // Caps the longer side at 1024 px while keeping the aspect ratio. For example
                // 3000×2000 gives s≈0.3413, so it becomes 1024×683. Images already 1024 or smaller
                // are left alone.
                int max = 1024;
                int w = bmp.getWidth(), h = bmp.getHeight();
                if (Math.max(w, h) > max) {
                    float s = (float) max / Math.max(w, h);
                    bmp = Bitmap.createScaledBitmap(bmp, Math.round(w * s), Math.round(h * s), true);
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 82. NO_WRAP Base64 adds no line breaks, so the string goes into
                // the request as one value.
                bmp.compress(Bitmap.CompressFormat.JPEG, 82, baos);
                adImageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                // The preview only exists while the advertisement dialog is built. Otherwise the
                // encoded image is still kept for the next send.
                if (adImageView != null) { adImageView.setImageBitmap(bmp); adImageView.setVisibility(View.VISIBLE); }
            } catch (Throwable e) {
                BrandUi.toast(this, "Could not read the image");
            }
        }

        // Customer photo from the gallery.
        if (requestCode == REQ_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Gallery picks go through setCustomerPhoto, which applies the same 1024 px cap
                // and JPEG encoding as banners.
                Bitmap bmp = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                setCustomerPhoto(bmp);
            } catch (Throwable e) {
                BrandUi.toast(this, "Could not read the photo");
            }
        }
        // Customer photo from the camera.
        if (requestCode == REQ_CAPTURE_PHOTO && resultCode == RESULT_OK) {
            // With no output URI, the camera app returns a small bitmap in the "data" extra. A
            // missing or non-Bitmap extra passes null, and setCustomerPhoto reports that as an
            // unreadable photo.
            Bitmap bmp = null;
            if (data != null && data.getExtras() != null) {
                Object o = data.getExtras().get("data");
                if (o instanceof Bitmap) bmp = (Bitmap) o;
            }
            setCustomerPhoto(bmp);
        }
    }

    /**
     * Shrinks, encodes and previews the customer photo. The result is kept in customerPhotoBase64
     * until createCustomer sends it.
     */
    private void setCustomerPhoto(Bitmap bmp) {
        if (bmp == null) { BrandUi.toast(this, "Could not read the photo"); return; }
        int max = 1024;
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (Math.max(w, h) > max) {
            float s = (float) max / Math.max(w, h);
            bmp = Bitmap.createScaledBitmap(bmp, Math.round(w * s), Math.round(h * s), true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 82, baos);
        // Replaces any earlier pick, so only the latest photo is attached when the customer is
        // created.
        customerPhotoBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        if (customerPhotoView != null) { customerPhotoView.setImageBitmap(bmp); customerPhotoView.setVisibility(View.VISIBLE); }
    }

    @Override
    public void onBackPressed() {
        // Exits only when the previous press was less than 2000 ms ago. For example presses at 0
        // ms and 1500 ms exit, while a press at 2500 ms only shows the hint again.
        if (lastBackPressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            BrandUi.toast(getBaseContext(), "Press once again to exit!");
        }
        // The timestamp is updated on every press, so each hint press restarts the 2-second
        // window.
        lastBackPressed = System.currentTimeMillis();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        Intent intent;
        // The switch on R.id values needs constant ids, which is why the lint warning is
        // suppressed. Ids with no case do nothing.
        switch (v.getId()) {
            case R.id.card_referral: // Referral Program
                intent = new Intent(this, ReferEarnActivity.class);
                startActivity(intent);
                break;

            case R.id.card_settings: // Settings
                openSettingsScreen();
                break;

            // Opens the customer list with "type" set to "All". The Lock and Unlock links below
            // pass their own type to the same activity.
            case R.id.card_all_customers: // All Users
                if (loader.isShowing())
                    loader.cancel();
                intent = new Intent(this, AllUsersActivity.class);
                intent.putExtra("type", "All");
                startActivity(intent);
                closeDrawer();
                break;

            case R.id.link_license_history: // License history
                openActivity(LicenseHistoryActivity.class);
                break;

            case R.id.link_lock_users: // Lock Users
                if (loader.isShowing())
                    loader.cancel();
                intent = new Intent(this, AllUsersActivity.class);
                intent.putExtra("type", "Lock");
                startActivity(intent);
                closeDrawer();
                break;
            case R.id.link_unlock_users: // Unlock users
                if (loader.isShowing())
                    loader.cancel();
                intent = new Intent(this, AllUsersActivity.class);
                intent.putExtra("type", "Unlock");
                startActivity(intent);
                closeDrawer();
                break;
        }
    }

    private void openSettingsScreen() {
        SdkInit.openSettings(this);
    }

    @Override
    protected void onStart() {
        // Both receivers are registered as not exported, so only broadcasts from inside the app
        // reach them. They must be unregistered in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        ContextCompat.registerReceiver(this, connectivityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter openActivityFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
        ContextCompat.registerReceiver(this, openActivityReceiver, openActivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with registration in onStart. Without it the receivers would leak once the screen
        // is stopped.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Stops banner auto-scroll while the screen is not in front. onResume posts it again.
        Runnable scrollTask = bannerScrollTask;
        if (scrollTask != null) mainHandler.removeCallbacks(scrollTask);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Runnable scrollTask = bannerScrollTask;
        if (scrollTask != null) mainHandler.removeCallbacks(scrollTask);
        // Removes the install listener if it is still registered when the activity is destroyed.
        unregisterInstallListener();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. The one-shot extras are then handled on
        // this already-running dashboard.
        setIntent(intent);
        CrashReporter.attach(this, R.id.dashboard_content);
        handleIntentActions(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Runnable scrollTask = bannerScrollTask;
        // Removing before posting ensures only one scroll callback is queued. The first slide
        // advances 3.5 s after the screen returns.
        if (scrollTask != null) { mainHandler.removeCallbacks(scrollTask); mainHandler.postDelayed(bannerScrollTask, 3500L); }
        registerInstallListener();
        // The two old views are hidden again on every resume, matching what initViews does on
        // create.
        hideLegacyViews();
        // On Android 10+ the OS adds contrast "scrims" behind the status/nav bar that can make the
        // top and bottom strips look like solid bars. Turn them off for our edge-to-edge design.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // These calls exist only from Android 10 (API 29), hence the version check.
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // The refresh runs on every resume, including right after onCreate, so the counts are
        // reloaded whenever the user comes back.
        refreshDashboard();
    }

    /**
     * Null checks let layouts without these views skip the step.
     */
    private void hideLegacyViews() {
        View legacyCard = findViewById(R.id.card_legacy);
        if (legacyCard != null) legacyCard.setVisibility(View.GONE);
        View legacySection = findViewById(R.id.legacy_section);
        if (legacySection != null) legacySection.setVisibility(View.GONE);
    }

    private void onCibilCheckClick(View v) {
        startActivity(new Intent(this, CibilCheckActivity.class));
    }

    private void onEmiCalculatorClick(View v) {
        startActivity(new Intent(this, EmiCalculatorActivity.class));
    }

    private void onInstallmentsClick(View v) {
        // Reuses the customer list screen with the "Installments" type.
        Intent intent = new Intent(this, AllUsersActivity.class);
        intent.putExtra("type", "Installments");
        startActivity(intent);
    }

    private void onPendingRefreshClick(View v) {
        // The pending tile opens the pending-customers list. Any error is swallowed so a tap never
        // crashes the screen.
        try { loadInactiveCustomers(); } catch (Throwable ignored) {}
    }

    private void onSellWarrantyClick(View v) {
        startActivity(new Intent(this, SellWarrantyActivity.class));
    }

    private void onAddCustomerClick(View v) {
        // Goes through the out-of-keys gate inside showNewCustomerDialog before the form is built.
        try { showNewCustomerDialog(); } catch (Throwable ignored) {}
    }

    private void onSetupVideosClick(View v) {
        showSetupVideos();
    }

    /**
     * Re-homes the shortcut tiles: customer actions go into the lower grid, tools into the upper
     * grid. The same view instances are reused, so clicks and counts stay wired.
     */
    private void arrangeShortcuts() {
        // The tools grid is required, and the method quits without it. The customer grid is
        // optional.
        LinearLayout toolsGrid = findViewById(R.id.grid_tools);
        LinearLayout customerGrid = findViewById(R.id.grid_customers);
        if (toolsGrid == null) return;

        View btnAllUsers     = findViewById(R.id.card_all_customers);
        View btnRef          = findViewById(R.id.card_referral);
        View btnSettings     = findViewById(R.id.card_settings);
        View btnCibil        = findViewById(R.id.card_cibil);
        View btnEmiCalc      = findViewById(R.id.card_emi_calc);
        View btnInstallments = findViewById(R.id.card_installments);
        View btnCustomerTile = findViewById(R.id.card_unpaid);
        View btnPending      = findViewById(R.id.card_pending);
        View btnSetupV       = findViewById(R.id.card_setup_videos);     // setup videos
        View btnAnnounce     = findViewById(R.id.card_advertisement);     // advertisement

        // Customer actions grid.
        if (customerGrid != null) {
            // Customer tiles go in a fixed order: all customers, pending, installments, unpaid.
            // Each is added only if present in the layout.
            java.util.List<View> cust = new java.util.ArrayList<>();
            if (btnAllUsers     != null) cust.add(btnAllUsers);
            if (btnPending      != null) cust.add(btnPending);
            if (btnInstallments != null) cust.add(btnInstallments);
            if (btnCustomerTile != null) cust.add(btnCustomerTile);
            // Customer tiles get 80 dp cells and tool tiles 88 dp. layoutInGrid converts both to
            // pixels.
            layoutInGrid(customerGrid, cust, 80);
        }

        // Tools grid: settings, referral (when enabled), CIBIL or EMI calculator, videos, advertisement.
        java.util.List<View> tools = new java.util.ArrayList<>();
        // Referral joins only if the refresh flag left it VISIBLE, so this list depends on
        // refreshDashboard having run its visibility step.
        if (btnSettings != null) tools.add(btnSettings);
        if (btnRef != null && btnRef.getVisibility() == View.VISIBLE) tools.add(btnRef);
        // Only one of the two tool cards joins: the credit-check card when useTopShortcut is true
        // and it exists, otherwise the EMI calculator card.
        if (useTopShortcut && btnCibil != null) tools.add(btnCibil);
        else if (btnEmiCalc != null) tools.add(btnEmiCalc);
        // Show Setup Videos only if at least one video URL is configured in strings.xml.
        boolean hasVideos = !getString(R.string.video_url_new_qr).trim().isEmpty()
                || !getString(R.string.video_url_self_enrol).trim().isEmpty();
        // hasVideos uses the same two string resources as showSetupVideos, so the tile and the
        // dialog agree on whether any video is available.
        if (btnSetupV != null && hasVideos) tools.add(btnSetupV);
        // Show Advertisement only when it is enabled for this account.
        if (btnAnnounce != null && btnAnnounce.getVisibility() == View.VISIBLE) tools.add(btnAnnounce);
        // layoutInGrid forces every listed tile VISIBLE, so tiles left out keep whatever
        // visibility they had.
        layoutInGrid(toolsGrid, tools, 88);
        // A tile left out goes back to the hidden holder, so a later refresh still finds it.
        ViewGroup holder = findViewById(R.id.tools_holder);
        // Excluded referral or advertisement tiles are moved into the hidden holder. Without this
        // they would sit at their old spot. A view has only one parent, so it is removed before
        // being added.
        for (View v : new View[]{btnRef, btnAnnounce}) {
            if (holder != null && v != null && !tools.contains(v)) {
                ((ViewGroup) v.getParent()).removeView(v);
                holder.addView(v);
            }
        }
    }

    /** ScrollView doesn't measure its child, so child weights collapse the rows to zero height.
     *  Hard-code every cell's height so the grids always render. Wraps to extra rows when needed. */
    private void layoutInGrid(LinearLayout container, List<View> views, int cellDp) {
        // The container is emptied first. The tiles then move into new rows created on each call.
        container.removeAllViews();
        // Dips are turned into pixels with the display density. At density 2.0, an 80 dp cell
        // becomes a 160 px row, the 6 dp gap 12 px and the 10 dp row gap 20 px.
        float d = getResources().getDisplayMetrics().density;

        int cols = 4;
        int gap = Math.round(6 * d);
        int rowH = Math.round(cellDp * d);
        int vGap = Math.round(10 * d);

        // Steps four tiles at a time. For example 6 tiles make a row of 4 and a row of 2 plus 2
        // fillers.
        for (int i = 0; i < views.size(); i += cols) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBaselineAligned(false);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowH);
            // Only rows after the first get a top margin, so the grid starts flush with its
            // container.
            if (i > 0) rowLp.topMargin = vGap;
            row.setLayoutParams(rowLp);

            int end = Math.min(i + cols, views.size());
            for (int j = i; j < end; j++) {
                View v = views.get(j);
                // A tile still attached to an old row or grid is detached first; otherwise adding
                // it would throw.
                if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
                // Width 0 with weight 1 splits the row equally among four cells. The first cell in
                // a row has no left gap.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                lp.leftMargin = (j == i) ? 0 : gap;
                v.setLayoutParams(lp);
                // Forced visible, because a tile may come back from the hidden holder or from a
                // GONE state.
                v.setVisibility(View.VISIBLE);
                row.addView(v);
            }
            // Invisible fillers so the live tiles keep the SAME width as a full / multi-row grid.
            for (int j = end - i; j < cols; j++) {
                // Fillers carry the same weight and gap as real tiles, so a short last row keeps
                // full-row cell widths.
                View spacer = new View(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                lp.leftMargin = gap;
                spacer.setLayoutParams(lp);
                row.addView(spacer);
            }
            container.addView(row);
        }
    }

    /**
     * Both quick-action cards are optional. The advertisement card's visibility is set by the
     * refresh flag.
     */
    private void bindQuickActions() {
        View btnLock = findViewById(R.id.card_lock_message);
        View btnAd = findViewById(R.id.card_advertisement);
        if (btnLock != null) btnLock.setOnClickListener(this::onLockMessageClick);
        if (btnAd != null) btnAd.setOnClickListener(this::onAdBroadcastClick);
    }

    private void onLockMessageClick(View v) { showLockMessageDialog(); }
    private void onAdBroadcastClick(View v) { showAdBroadcastDialog(); }

    private void showLockMessageDialog() {
        // The dialog has a single multi-line input. Save sends its text, while Clear sends an
        // empty message.
        PremiumDialog d = new PremiumDialog(this)
                .icon("💬").title("Lock-screen message").subtitle("Shown on your customers' phones (home + lock screen).");
        EditText msg = d.addInput("Message for your customers", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        msg.setMinLines(2);
        d.primary("Save", () -> sendLockMessage(msg))
            .secondary("Clear", () -> clearLockMessage())
            .show();
    }

    private void sendLockMessage(EditText msg) {
        // The message is trimmed before sending. An all-space message becomes the same empty
        // string that Clear sends.
        Retrofit_Client.getInstance().getApi()
                .setLockMessage(retailerId, loginToken, msg.getText().toString().trim())
                .enqueue(createMessageCallback("Message saved"));
    }

    private void clearLockMessage() {
        // An empty message is what "clear" means for this endpoint.
        Retrofit_Client.getInstance().getApi()
                .setLockMessage(retailerId, loginToken, "")
                .enqueue(createMessageCallback("Message cleared"));
    }

    /** Shared quick-action callback: toasts the success text, or the failure reason. */
    private Callback createMessageCallback(String successText) {
        // Raw Callback shared by the quick actions. Success is judged only by the HTTP status, and
        // the body is not read.
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Toast.makeText(DashboardActivity.this, response.isSuccessful() ? successText : "Failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failure text includes the exception message, which may be null and then shows as
                // "Failed: null".
                Toast.makeText(DashboardActivity.this, "Failed: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /** Request codes for the banner picker and the customer photo. */
    private static final int REQ_PICK_BANNER = 9401;
    /**
     * Request codes matched in onActivityResult. They differ from each other and from the OCR code
     * 7801.
     */
    private static final int REQ_PICK_PHOTO = 9402;
    private static final int REQ_CAPTURE_PHOTO = 9403;
    /** The IMEI field the OCR scan writes into. */
    private EditText imeiInput;
    /** Optional customer photo, base64 JPEG, attached at create. */
    private String customerPhotoBase64 = "";
    /** Preview of the customer photo in the New customer dialog. */
    private ImageView customerPhotoView;
    /** The image preview in the Advertisement dialog (gallery picks). */
    private ImageView adImageView;
    /**
     * Reset each time the advertisement dialog opens. onActivityResult fills it from a banner
     * pick, and sendAdvertisement sends it even when empty.
     */
    private String adImageBase64 = "";

    /** Customer photo picker — asks for camera or gallery. */
    private void onAddPhotoClick(View v) {
        showCustomerPhotoChooser();
    }

    private void showCustomerPhotoChooser() {
        // Item index 0 is the camera and 1 the gallery, matching the order that
        // onPhotoSourceChosen checks.
        new AlertDialog.Builder(this).setTitle("Add customer photo")
                .setItems(new CharSequence[]{"Take photo", "Choose from gallery"}, this::onPhotoSourceChosen)
                .show();
    }

    private void onPhotoSourceChosen(DialogInterface dialog, int which) {
        try {
            if (which == 0) {
                // An intent no app can handle makes startActivityForResult throw. The catch turns
                // that into a message naming the missing app type.
                startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQ_CAPTURE_PHOTO);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_PICK_PHOTO);
            }
        } catch (Throwable e) {
            BrandUi.toast(this, which == 0 ? "No camera app found" : "No gallery app found");
        }
    }

    private void showAdBroadcastDialog() {
        // Cleared first so an image picked for a previous advertisement is not sent with this one.
        adImageBase64 = "";
        PremiumDialog d = new PremiumDialog(this)
                .icon("📢").title("Send advertisement").subtitle("Broadcast a banner to all your customers' apps.");
        EditText text = d.addInput("Ad text (optional)", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        EditText link = d.addInput("Click URL (optional)  e.g. https://…", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI);

        // Banner image preview + picker.
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        // Preview height is a fixed 120 dp in pixels, with an 8 dp top margin. It stays hidden
        // until an image is picked.
        int h = Math.round(120 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        plp.topMargin = Math.round(8 * getResources().getDisplayMetrics().density);
        preview.setLayoutParams(plp);
        preview.setVisibility(View.GONE);
        // Stored in a field because the picked image comes back through onActivityResult, which
        // must find this preview.
        adImageView = preview;
        d.addView(preview);
        // Opens the system picker with a chooser. The result arrives under REQ_PICK_BANNER.
        d.blockButton("Pick banner image").setOnClickListener(v -> pickBannerImage(v));

        d.primary("Send", () -> sendAdvertisement(text, link))
         .secondary("Clear ad", () -> clearAdvertisement())
         .show();
    }

    private void pickBannerImage(View v) {
        try {
            // GET_CONTENT with an image type lets any document or gallery provider supply the
            // image.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select banner"), REQ_PICK_BANNER);
        } catch (Throwable e) {
            BrandUi.toast(this, "No gallery app found");
        }
    }

    private void sendAdvertisement(EditText text, EditText link) {
        // Text and link are trimmed. The image is whatever adImageBase64 holds, which is empty if
        // nothing was picked.
        Retrofit_Client.getInstance().getApi()
                .sendAd(retailerId, loginToken, text.getText().toString().trim(), adImageBase64, link.getText().toString().trim())
                .enqueue(createMessageCallback("Ad sent to your customers"));
    }

    private void clearAdvertisement() {
        // Three empty values are sent to clear the advertisement.
        Retrofit_Client.getInstance().getApi()
                .sendAd(retailerId, loginToken, "", "", "")
                .enqueue(createMessageCallback("Ad cleared"));
    }

    /**
     * Builds the new-customer form: name, phone, IMEI with scan, optional photo and a collapsible
     * loan section with presets, finance company and start date. "Create" then validates and sends
     * everything through createCustomer.
     */
    private void showNewCustomerDialog() {
        // Out of keys? (non-unlimited) → go straight to Go Unlimited instead of the form.
        if (!isUnlimited && keysLeft == 0) { showOutOfKeysDialog(); return; }
        // Building the form starts only after the out-of-keys check, so a retailer with no keys
        // left never sees it.
        PremiumDialog d = new PremiumDialog(this).icon("👤").title("New customer");
        EditText name = FormFieldFactory.addField(this, d, "Customer name", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        EditText phone = FormFieldFactory.addPhoneField(this, d, "Mobile number");
        // IMEI field with an OCR scan button.
        EditText imei = FormFieldFactory.addScanField(this, d, "Device IMEI (optional) — for auto-map", 2, this::onImeiScanClick);
        // Input is capped at 16 characters. createCustomer later strips non-digits and requires
        // exactly 15 digits or none.
        imei.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(16) });
        // Optional customer photo (gallery or camera).
        customerPhotoBase64 = "";
        // A new view is made for each dialog, and the field is repointed to it so onActivityResult
        // updates the preview of the current form.
        customerPhotoView = new ImageView(this);
        customerPhotoView.setVisibility(View.GONE);
        // Photo preview is a fixed 72 dp square, center-cropped.
        int sz = Math.round(72 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(sz, sz);
        ivlp.topMargin = Math.round(6 * getResources().getDisplayMetrics().density);
        customerPhotoView.setLayoutParams(ivlp);
        customerPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Button addPhotoBtn = new Button(this);
        addPhotoBtn.setText("📷  Add customer photo (optional)");
        addPhotoBtn.setAllCaps(false);
        addPhotoBtn.setBackgroundResource(R.drawable.bg_button_outline);
        addPhotoBtn.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.accent_text));
        addPhotoBtn.setTypeface(addPhotoBtn.getTypeface(), android.graphics.Typeface.BOLD);
        addPhotoBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
        addPhotoBtn.setMinHeight(Math.round(46 * getResources().getDisplayMetrics().density));
        LinearLayout.LayoutParams phlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phlp.topMargin = Math.round(8 * getResources().getDisplayMetrics().density);
        addPhotoBtn.setLayoutParams(phlp);
        // The button opens the camera/gallery chooser. The picked image comes back through
        // onActivityResult into customerPhotoBase64.
        addPhotoBtn.setOnClickListener(this::onAddPhotoClick);
        d.addView(addPhotoBtn);
        d.addView(customerPhotoView);
        // Optional loan / EMI plan.
        TextView loanToggle = new TextView(this);
        loanToggle.setText("＋  Add loan details (optional)");
        loanToggle.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.accent_text));
        loanToggle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
        loanToggle.setTypeface(loanToggle.getTypeface(), android.graphics.Typeface.BOLD);
        int pad = Math.round(14 * getResources().getDisplayMetrics().density);
        loanToggle.setPadding(0, pad, 0, Math.round(2 * getResources().getDisplayMetrics().density));
        d.addView(loanToggle);
        // Loan amounts are number-only inputs. They are sent as trimmed text, with empty meaning
        // not given.
        EditText amount  = FormFieldFactory.addField(this, d, "Device / loan amount ₹", android.text.InputType.TYPE_CLASS_NUMBER);
        EditText down    = FormFieldFactory.addField(this, d, "Down payment ₹", android.text.InputType.TYPE_CLASS_NUMBER);
        EditText fee     = FormFieldFactory.addField(this, d, "Processing fee ₹ (optional)", android.text.InputType.TYPE_CLASS_NUMBER);
        EditText emis    = FormFieldFactory.addField(this, d, "Number of EMIs", android.text.InputType.TYPE_CLASS_NUMBER);
        // EMI presets from the super-distributor. Hidden until presets load.
        TextView presetBtn = new TextView(this);
        presetBtn.setText("📋  Use EMI preset");
        presetBtn.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.accent_text));
        presetBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
        presetBtn.setTypeface(presetBtn.getTypeface(), android.graphics.Typeface.BOLD);
        presetBtn.setPadding(0, pad, 0, pad);
        // Stays hidden until loadEmiPlans finds at least one preset and the loan section is open.
        presetBtn.setVisibility(View.GONE);
        d.addView(presetBtn);
        // Single-element arrays let the lambdas and the async preset callback share and update
        // these values, which plain locals captured by lambdas cannot do.
        final boolean[] presetsReady = {false};
        final JsonArray[] plans = {null};
        // The preset request runs while the form is open. Its reply may come before or after the
        // user opens the loan section.
        loadEmiPlans(presetsReady, plans, presetBtn, amount, down, fee, emis);
        Spinner finance = new Spinner(this);
        List<String> opts = new ArrayList<>();
        // Spinner positions follow financeNames. The fallback entry has no list item, so
        // createCustomer sends "0" for it.
        for (FinanceNameModel f : financeNames) opts.add(f.getFinanceName());
        if (opts.isEmpty()) opts.add("Personal Finance");
        ArrayAdapter<String> fAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, opts);
        fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        finance.setAdapter(fAdapter);
        finance.setBackgroundResource(R.drawable.bg_field);
        finance.setMinimumHeight(Math.round(52 * getResources().getDisplayMetrics().density));
        d.addView(finance);
        // EMI start date — tap opens a date picker; store ISO for the API.
        String[] startDate = {""};
        // A no-input field that only opens the date picker. The shown text and the stored API
        // value differ in format.
        EditText startDateTv = FormFieldFactory.addField(this, d, "EMI start date (optional)", android.text.InputType.TYPE_NULL);
        startDateTv.setFocusable(false);
        startDateTv.setClickable(true);
        startDateTv.setKeyListener(null);
        startDateTv.setOnClickListener(v -> showDatePicker(startDate, startDateTv, v));

        // Loan-detail fields start collapsed; tapping the toggle shows them.
        View[] loanViews = { amount, down, fee, emis, finance, startDateTv };
        for (View lv : loanViews) lv.setVisibility(View.GONE);
        loanToggle.setOnClickListener(v -> toggleLoanDetails(amount, loanViews, presetBtn, presetsReady, loanToggle, v));
        // The dialog stays open until createCustomer passes validation. The Create button is then
        // highlighted through the raw dialog.
        d.primary("Create", () -> createCustomer(name, phone, imei, finance, d, amount, down, fee, emis, startDate))
         .secondary("Cancel", () -> d.dismiss())
         .show();
        ViewUtil.highlightButton(d.raw(), "Create");
    }

    /** Opens the OCR scanner; its result is written into {@code field}. */
    private void onImeiScanClick(EditText field) {
        // Remembered so onActivityResult knows which field gets the scanned digits.
        imeiInput = field;
        try {
            Intent intent = new Intent();
            // Started by class name with the "imei" mode. If the start fails, the
            // scanner-unavailable error is shown.
            intent.setClassName(this, "com.fendeno.emilocker.retailer.ui.activities.OcrScanActivity");
            intent.putExtra("ocr_mode", "imei");
            startActivityForResult(intent, 7801);
        } catch (Throwable e) {
            BrandUi.error(this, "Scanner unavailable");
        }
    }

    private void showDatePicker(String[] startDate, EditText field, View v) {
        // The picker opens on today's date.
        Calendar cal = Calendar.getInstance();
        new DatePickerDialog(this, (picker, year, month, day) -> onStartDatePicked(startDate, field, picker, year, month, day),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Stores yyyy-MM-dd for the API and shows dd-MM-yyyy in the field. */
    private static void onStartDatePicked(String[] startDate, EditText field, DatePicker picker, int year, int month, int day) {
        Locale locale = Locale.US;
        // DatePicker months start at 0. For example day 5 of month index 2 stores year-03-05 and
        // shows 05-03-year.
        int displayMonth = month + 1;
        startDate[0] = String.format(locale, "%04d-%02d-%02d", year, displayMonth, day);
        field.setText(String.format(locale, "%02d-%02d-%04d", day, displayMonth, year));
    }

    private static void toggleLoanDetails(EditText amount, View[] loanViews, TextView presetBtn, boolean[] presetsReady,
                                          TextView loanToggle, View clicked) {
        // The amount field's visibility stands for the whole section. If it is hidden, the tap
        // opens everything in loanViews.
        boolean show = amount.getVisibility() != View.VISIBLE;
        for (View lv : loanViews) lv.setVisibility(show ? View.VISIBLE : View.GONE);
        // The preset button appears only when the section opens and presets have already loaded.
        presetBtn.setVisibility(show && presetsReady[0] ? View.VISIBLE : View.GONE);
        loanToggle.setText(show ? "\uff0d  Loan details" : "\uff0b  Add loan details (optional)");
    }

    private static String textOf(EditText field) {
        // Null fields and null text both read as "", so optional fields are sent as empty strings.
        return field != null && field.getText() != null ? field.getText().toString().trim() : "";
    }

    /**
     * Validates name, phone and IMEI, maps the spinner to a finance id, then sends the customer.
     * Only a reply carrying an "id" counts as success.
     */
    private void createCustomer(EditText name, EditText phone, EditText imei, Spinner finance, PremiumDialog d,
                                EditText amount, EditText down, EditText fee, EditText emis, String[] startDate) {
        String customerName = textOf(name);
        String mobile = textOf(phone);
        if (customerName.isEmpty()) {
            BrandUi.toast(this, "Enter the customer name");
            return;
        }
        // Exactly 10 digits starting with 6-9. For example "9876543210" passes, while "5876543210"
        // or a number with a +91 prefix fails.
        if (!mobile.matches("^[6-9]\\d{9}$")) {
            BrandUi.toast(this, "Enter a valid 10-digit mobile");
            return;
        }
        // Separators are stripped before the length check. "1234-5678" gives 8 digits and is
        // rejected, while an empty field passes with no IMEI.
        String imeiDigits = textOf(imei).replaceAll("[^0-9]", "");
        if (!imeiDigits.isEmpty() && imeiDigits.length() != 15) {
            BrandUi.toast(this, "IMEI must be 15 digits (or leave it blank)");
            return;
        }
        int pos = finance.getSelectedItemPosition();
        // A position outside financeNames, including the fallback entry, sends "0".
        String financeId = pos >= 0 && pos < financeNames.size() ? financeNames.get(pos).getFinanceNameId() : "0";
        // The form is closed before the request. A failed create means filling it in again.
        d.dismiss();
        loader.show();
        Retrofit_Client.getInstance().getApi()
                .createCustomer(retailerId, loginToken, customerName, mobile, textOf(amount), textOf(down), textOf(fee),
                        textOf(emis), financeId, startDate[0], imeiDigits, customerPhotoBase64)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loader.cancel();
                        Object body = response.body();
                        // The customer counts as created only when the HTTP call succeeded, the
                        // body is a JsonObject and it has a non-null "id".
                        String customerId = response.isSuccessful() && body instanceof JsonObject
                                ? getStringField((JsonObject) body, "id") : "";
                        if (!customerId.isEmpty()) {
                            showCustomerAddedDialog(customerName, customerId);
                        } else {
                            BrandUi.error(DashboardActivity.this, "Could not add the customer \u2014 try again");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loader.cancel();
                        BrandUi.error(DashboardActivity.this, "Network error \u2014 try again");
                    }
                });
    }

    final void showCustomerAddedDialog(String name, String customerId) {
        // The title shows the id without its offset, through toDisplayCustomerId. Enrolment still
        // uses the raw id.
        PremiumDialog d = new PremiumDialog(this).icon("\ud83c\udf89")
                .title("Customer added \u2014 Customer ID: " + toDisplayCustomerId(customerId))
                .subtitle("All set! \ud83c\udf8a Give this Customer ID to " + name
                        + " \u2014 they type it in their app to link the device (or it auto-maps if you added the IMEI). Enrol the device now, or later from Pending.");
        d.primary("Enrol device now", () -> {
            d.dismiss();
            showEnrolOptions(customerId, name);
        });
        d.secondary("Done", () -> {
            d.dismiss();
            // "Done" refreshes the dashboard so counts and the pending tile include the new
            // customer.
            try { refreshDashboard(); } catch (Throwable ignored) {}
        });
        d.show();
        ViewUtil.highlightButton(d.raw(), "Enrol device now");
    }

    /** Bottom sheet with the enrolment methods enabled for this account. */
    private void showEnrolOptions(String customerId, String customerName) {
        if (loader.isShowing()) loader.cancel();
        closeDrawer();
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.sheet_enrol_options, null);
        sheet.setContentView(view);
        try {
            TextView frpText = view.findViewById(R.id.tv_frp_note);
            if (frpText != null) {
                // The note shows either the saved FRP account or a warning that none is set.
                String frp = PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.KEY_FRP_ACCOUNT);
                if (frp != null && !frp.trim().isEmpty()) {
                    frpText.setText("\ud83d\udd12 FRP account for this device: " + frp.trim()
                            + "\nThe company recovery account is always added too.");
                } else {
                    frpText.setText("\u26a0 No FRP account set. Set it in Account \u2192 FRP first, otherwise the device won\u2019t ask for your Google account after a factory reset.");
                }
            }
        } catch (Throwable ignored) {}
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        // Device, PC tool and bridge options are hidden only when their flag is exactly "0". A
        // missing flag shows them.
        boolean enrolOff = "0".equals(PrefsHelper.getString(prefs, PrefsHelper.KEY_ENROL_DEVICE_ENABLED));
        boolean pcToolOff = "0".equals(PrefsHelper.getString(prefs, PrefsHelper.KEY_PC_TOOL_ENABLED));
        boolean bridgeOff = "0".equals(PrefsHelper.getString(prefs, PrefsHelper.KEY_DPC_BRIDGE_ENABLED));
        view.findViewById(R.id.enrol_bridge).setVisibility(!bridgeOff ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.enrol_device).setVisibility(!enrolOff ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.enrol_pc_tool).setVisibility(!pcToolOff ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.enrol_bridge).setOnClickListener(v -> {
            sheet.dismiss();
            launchEnrolActivity("TestDpcBridgeActivity", customerId, customerName);
        });
        view.findViewById(R.id.enrol_device).setOnClickListener(v -> {
            sheet.dismiss();
            launchEnrolActivity("EnrollDeviceActivity", customerId, customerName);
        });
        // Self-enrol and running-phone options are opt-in: they appear only when their flag is
        // exactly "1".
        boolean selfEnrolOn = "1".equals(PrefsHelper.getString(prefs, PrefsHelper.KEY_SELF_ENROL_ENABLED));
        view.findViewById(R.id.enrol_self_qr).setVisibility(selfEnrolOn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.enrol_self_qr).setOnClickListener(v -> {
            sheet.dismiss();
            launchEnrolActivity("SelfEnrollQrActivity", customerId, customerName);
        });
        boolean runningPhoneOn = "1".equals(PrefsHelper.getString(prefs, PrefsHelper.KEY_RUNNING_PHONE_ENABLED));
        view.findViewById(R.id.enrol_running_phone).setVisibility(runningPhoneOn ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.enrol_running_phone).setOnClickListener(v -> {
            sheet.dismiss();
            launchEnrolActivity("RunningPhoneQrActivity", customerId, customerName);
        });
        // The alternate running-phone entry is always hidden but still wired to the same activity.
        view.findViewById(R.id.enrol_running_phone_alt).setVisibility(View.GONE);
        view.findViewById(R.id.enrol_running_phone_alt).setOnClickListener(v -> {
            sheet.dismiss();
            launchEnrolActivity("RunningPhoneQrActivity", customerId, customerName);
        });
        view.findViewById(R.id.enrol_pc_tool).setOnClickListener(v -> {
            sheet.dismiss();
            try {
                // Customer id and name are URL-encoded into the query before the browser opens.
                String url = "https://dl.vendor.example/pctool.html?cid=" + Uri.encode(customerId) + "&name=" + Uri.encode(customerName);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                BrandUi.toast(this, "Open https://dl.vendor.example/pctool.html on a PC");
            }
        });
        // Each link hides itself when its URL string is empty.
        bindVideoLink(view, R.id.video_link_new_qr, R.string.video_url_new_qr, R.string.video_title_new_qr);
        bindVideoLink(view, R.id.video_link_self_enrol, R.string.video_url_self_enrol, R.string.video_title_self_enrol);
        bindVideoLink(view, R.id.video_link_running_phone, R.string.video_url_running_phone, R.string.video_title_running_phone);
        // Move the method buttons right below the FRP note, in a fixed order.
        try {
            ViewGroup group = (ViewGroup) view;
            // Buttons go in right after the FRP note. If the note is missing, indexOfChild gives
            // -1 and they go to the top.
            int insertAt = group.indexOfChild(view.findViewById(R.id.tv_frp_note)) + 1;
            int[] ids = {R.id.enrol_device, R.id.enrol_self_qr, R.id.enrol_running_phone, R.id.enrol_pc_tool, R.id.enrol_bridge};
            for (int i = 0; i < ids.length; i++) {
                View option = view.findViewById(ids[i]);
                if (option != null) {
                    group.removeView(option);
                    // Each option is removed and re-added at insertAt + i, giving the order
                    // device, self-QR, running phone, PC tool, bridge.
                    group.addView(option, insertAt + i);
                }
            }
        } catch (Throwable ignored) {}
        sheet.show();
    }

    /** Wires a setup-video link, or hides it when the URL string is empty. */
    private void bindVideoLink(View root, int viewId, int urlRes, int titleRes) {
        View link = root.findViewById(viewId);
        if (link == null) return;
        // Empty or blank URLs hide the link, so a build without video URLs shows no dead links.
        String url = getString(urlRes);
        if (url != null && !url.trim().isEmpty()) {
            link.setOnClickListener(v -> EnrolmentLauncher.openVideo(this, url, getString(titleRes)));
            return;
        }
        link.setVisibility(View.GONE);
    }

    /** Starts an enrolment screen looked up by class name in this package. */
    private void launchEnrolActivity(String activityName, String customerId, String customerName) {
        // The class is looked up by simple name within the activities package. If the lookup or
        // start fails, nothing happens.
        try {
            Class<?> target = Class.forName("com.fendeno.emilocker.retailer.ui.activities." + activityName);
            if (loader.isShowing()) loader.cancel();
            Intent intent = new Intent(this, target);
            // Null id or name extras are skipped, so the target activity sees them as absent.
            if (customerId != null) intent.putExtra("customerId", customerId);
            if (customerName != null) intent.putExtra("customerName", customerName);
            startActivity(intent);
            closeDrawer();
        } catch (Throwable ignored) {}
    }

    /** Customer IDs are shown without their 10,000,000 offset. */
    private String toDisplayCustomerId(String customerId) {
        // Subtracts 10,000,000 only from ids at or above it. For example "10000123" shows as
        // "123", "9999999" stays as it is, and non-numeric text is returned unchanged.
        try {
            long id = Long.parseLong(customerId.trim());
            customerId = String.valueOf(id >= 10000000L ? id - 10000000L : id);
        } catch (Throwable ignored) {}
        return customerId;
    }

    /**
     * Loads the super-distributor's EMI presets for the New Customer dialog and, when
     * present, reveals an "Use EMI preset" button that fills the loan fields on pick.
     */
    private void loadEmiPlans(boolean[] presetsReady, JsonArray[] plans, TextView presetBtn,
                              EditText amount, EditText down, EditText fee, EditText emis) {
        // Shop id and login token are sent as a field map. A null token is sent as "".
        java.util.Map<String, String> fields = new HashMap<>();
        fields.put("shop_id", String.valueOf(retailerId));
        fields.put("login_token", loginToken != null ? loginToken : "");
        Retrofit_Client.getInstance().getApi().emiPlans(fields).enqueue(new Callback<JsonObject>() {
            @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject b = response.body();
                // Presets are kept only when "plans" passes the isJsonArray() check and has at least one
                // entry. Anything else leaves manual entry only.
                if (b != null && b.has("plans") && b.get("plans").isJsonArray() && b.getAsJsonArray("plans").size() != 0) {
                    plans[0] = b.getAsJsonArray("plans");
                    presetsReady[0] = true;
                    // If the loan section is already open, the preset button appears at once.
                    // Otherwise toggleLoanDetails reveals it later through presetsReady.
                    if (amount.getVisibility() == View.VISIBLE) presetBtn.setVisibility(View.VISIBLE);
                    // The click reads plans[0] when tapped, so it uses the array stored in this
                    // reply.
                    presetBtn.setOnClickListener(v -> showEmiPresets(plans[0], amount, down, fee, emis));
                }
            }
            @Override public void onFailure(Call<JsonObject> call, Throwable t) { /* no presets — manual entry */ }
        });
    }

    private static int getIntField(JsonObject j, String key) {
        // A missing key, or a value that fails the isJsonNull() check, reads as 0.
        return (j.has(key) && !j.get(key).isJsonNull()) ? j.get(key).getAsInt() : 0;
    }

    private static double getDoubleField(JsonObject j, String key) {
        // Same rule as getIntField: a missing or null key reads as 0.0.
        return (j.has(key) && !j.get(key).isJsonNull()) ? j.get(key).getAsDouble() : 0;
    }

    /** Shows the presets in a PremiumDialog; picking one fills the loan fields. */
    private void showEmiPresets(JsonArray plans, EditText amount, EditText down, EditText fee, EditText emis) {
        // One choice per preset. A subtitle is built from months, down payment and fee, and
        // picking one fills the form.
        if (plans == null || plans.size() == 0) return;
        PremiumDialog d = new PremiumDialog(this)
                .icon("📋").title("EMI presets").subtitle("Pick a plan from your super-distributor to fill the loan fields.");
        for (JsonElement el : plans) {
            JsonObject p = el.getAsJsonObject();
            int months = getIntField(p, "duration_months");
            int downAmt = getIntField(p, "down_amount");
            int feeAmt = getIntField(p, "processing_fee");
            double downPct = getDoubleField(p, "down_pct");
            // A fixed down amount wins over a percentage. For example 12 months, no down amount,
            // down_pct 20.0 and fee 500 give "12 EMIs · down 20% · fee ₹500".
            String sub = months + " EMIs"
                    + (downAmt > 0 ? " · down ₹" + downAmt : (downPct > 0 ? " · down " + formatAmount(downPct) + "%" : ""))
                    + (feeAmt > 0 ? " · fee ₹" + feeAmt : "");
            d.choice(getStringField(p, "name"), sub, () -> applyEmiPreset(d, p, amount, down, fee, emis));
        }
        // Cancel is given no action.
        d.secondary("Cancel", null);
        d.show();
    }

    /**
     * Closes the preset list, then fills down payment, fee and EMI count. The amount field is only
     * read, never changed.
     */
    private void applyEmiPreset(PremiumDialog d, JsonObject p, EditText amount, EditText down, EditText fee, EditText emis) {
        d.dismiss();
        int downAmt = getIntField(p, "down_amount");
        double downPct = getDoubleField(p, "down_pct");
        // A percentage is turned into rupees from the amount the user typed. For example amount
        // 15000 and 20% give 3000. With no amount typed, the down field is left as it was.
        if (downAmt <= 0 && downPct > 0) {
            int amt = 0;
            try { amt = Integer.parseInt(amount.getText().toString().trim()); } catch (Exception ignored) {}
            if (amt > 0) downAmt = (int) Math.round(amt * downPct / 100.0);
        }
        if (downAmt > 0) down.setText(String.valueOf(downAmt));
        // Fee and months overwrite the fields only when positive, so a zero preset value keeps
        // what the user entered.
        if (getIntField(p, "processing_fee") > 0) fee.setText(String.valueOf(getIntField(p, "processing_fee")));
        if (getIntField(p, "duration_months") > 0) emis.setText(String.valueOf(getIntField(p, "duration_months")));
        BrandUi.toast(this, "Preset applied — review and Create");
    }

    private static String getStringField(JsonObject j, String key) {
        // Missing or null keys give "". This is also how createCustomer detects a reply without an
        // id.
        return (j.has(key) && !j.get(key).isJsonNull()) ? j.get(key).getAsString() : "";
    }

    private static String formatAmount(double v) {
        // Whole numbers drop the decimal part: 20.0 becomes "20" while 12.5 stays "12.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Prompts once to add the shop name. */
    private void promptShopName(com.fendeno.emilocker.retailer.data.models.ProfileDataModel profile) {
        try {
            PremiumDialog d = new PremiumDialog(this)
                    .icon("🏪").title("Add your shop name")
                    .subtitle("Your shop name shows to customers on their lock screen and receipts. Add it now — you can change it anytime in Account.");
            EditText shopIn = d.addInput("Shop name", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            // "Later" only closes the dialog. shopPromptShown keeps it from returning during this
            // activity's life.
            d.primary("Save", () -> saveShopName(shopIn, profile, d))
             .secondary("Later", () -> d.dismiss())
             .show();
        } catch (Throwable ignored) {}
    }

    private void saveShopName(EditText shopIn, com.fendeno.emilocker.retailer.data.models.ProfileDataModel profile, PremiumDialog d) {
        // An empty name keeps the dialog open with a hint.
        String shopName = shopIn.getText().toString().trim();
        if (shopName.isEmpty()) { BrandUi.toast(this, "Enter your shop name"); return; }
        // Name parts that are null become empty, so a missing last name gives "First " before the
        // trim.
        String fullName = (profile.getFirstName() == null ? "" : profile.getFirstName()) + " "
                + (profile.getLastName() == null ? "" : profile.getLastName());
        // The other profile fields are sent back as they are, so only the shop name changes.
        Retrofit_Client.getInstance().getApi().updateProfile(
                shopName, fullName.trim(), profile.getEmail(), profile.getAddress(), profile.getUpiId(), retailerId, loginToken)
                .enqueue(new Callback() {
                    @Override public void onResponse(Call c, Response r) {
                        // Success requires HTTP success, a body and code 200 in the ResponseModel.
                        // Only then is the name shown, saved to prefs and the dialog closed.
                        if (r.isSuccessful() && r.body() != null
                                && ((com.fendeno.emilocker.retailer.data.models.ResponseModel) r.body()).getCode() == 200) {
                            TextView tvShop = findViewById(R.id.tv_dash_shop_name);
                            if (tvShop != null) tvShop.setText(shopName);
                            PrefsHelper.putString(PrefsHelper.getPrefs(DashboardActivity.this), PrefsHelper.KEY_SHOP_NAME, shopName);
                            d.dismiss();
                            BrandUi.toast(DashboardActivity.this, "Shop name saved");
                        } else { BrandUi.toast(DashboardActivity.this, "Couldn't save — try again"); }
                    }
                    @Override public void onFailure(Call c, Throwable t) {
                        BrandUi.toast(DashboardActivity.this, "Couldn't save — try again");
                    }
                });
    }

    /** DLC / Apple key counts, plus the lock shortcuts. */
    private void bindKeyCounts(UpdateRetailerDataModel model) {
        if (model == null) return;
        TextView dlcKeys = findViewById(R.id.tv_keys_dlc);
        TextView appleKeys = findViewById(R.id.tv_keys_apple);
        // Both counts are turned into strings as returned by the model.
        if (dlcKeys != null) dlcKeys.setText(String.valueOf(model.getKeyDlc()));
        if (appleKeys != null) appleKeys.setText(String.valueOf(model.getKeyApple()));
        View btnLockedDevices = findViewById(R.id.btn_locked_devices);
        View btnUnlockedDevices = findViewById(R.id.btn_unlocked_devices);
        if (btnLockedDevices != null) btnLockedDevices.setOnClickListener(this::onLockedDevicesClick);
        if (btnUnlockedDevices != null) btnUnlockedDevices.setOnClickListener(this::onUnlockedDevicesClick);
    }

    /** Out of keys: offers Unlimited, or a single key. */
    private void showOutOfKeysDialog() {
        PremiumDialog d = new PremiumDialog(this).icon("\ud83d\udd12").title("Out of keys \u2014 go Unlimited")
                .subtitle("You\u2019ve used your keys. Go Unlimited to enrol unlimited Android devices \u2014 or buy a single key to enrol one more.");
        // Both choices close the dialog and open their purchase screen through openActivity.
        d.primary("\ud83d\udd13  Go Unlimited", () -> {
            d.dismiss();
            openActivity(SubscriptionActivity.class);
        });
        d.secondary("Buy a key", () -> {
            d.dismiss();
            openActivity(BuyKeysActivity.class);
        });
        d.show();
    }

    /**
     * Fetches pending customers and lists each as a button. Tapping one opens its detail dialog,
     * and an empty or missing "data" array only shows a toast.
     */
    private void loadInactiveCustomers() {
        loader.show();
        Retrofit_Client.getInstance().getApi().pendingCustomers(retailerId, loginToken)
                .enqueue(new Callback<JsonObject>() {
                    @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> resp) {
                        loader.cancel();
                        JsonArray data = null;
                        JsonObject b = resp.body();
                        if (b != null && b.has("data") && b.get("data").isJsonArray()) data = b.getAsJsonArray("data");
                        if (data == null || data.size() == 0) {
                            BrandUi.toast(DashboardActivity.this, "No pending customers");
                            return;
                        }
                        PremiumDialog d = new PremiumDialog(DashboardActivity.this)
                                .icon("🕗").title("Pending customers")
                                .subtitle("Awaiting device enrolment. Tap one to continue or remove.");
                        for (int i = 0; i < data.size(); i++) {
                            JsonObject customer = data.get(i).getAsJsonObject();
                            // id, name and mobile are read without the isJsonNull() check that imei has.
                            // Missing keys fall back to "", "Customer" and "".
                            String cid = customer.has("id") ? customer.get("id").getAsString() : "";
                            // Without the null check, a JSON null in these fields would make
                            // getAsString throw.
                            String cname = customer.has("name") ? customer.get("name").getAsString() : "Customer";
                            String mob = customer.has("mobile") ? customer.get("mobile").getAsString() : "";
                            String imei = (customer.has("imei") && !customer.get("imei").isJsonNull()) ? customer.get("imei").getAsString() : "";
                            // For example id 10000045, name Asha and no mobile or IMEI give "ID 45
                            // ·  Asha".
                            String info = "ID " + toDisplayCustomerId(cid)
                                    + "  ·  " + cname + (mob.isEmpty() ? "" : "  ·  " + mob)
                                    + (imei.isEmpty() ? "" : "  ·  IMEI " + imei);
                            final String fcid = cid, fname = cname, fimei = imei;
                            // Each button closes the list before opening the detail, so only one
                            // dialog is on screen.
                            d.blockButton(info)
                                    .setOnClickListener(v -> { d.dismiss(); showPendingCustomerDialog(fname, fcid, fimei); });
                        }
                        d.secondary("Close", d::dismiss).show();
                    }
                    @Override public void onFailure(Call<JsonObject> call, Throwable t) {
                        loader.cancel();
                        BrandUi.error(DashboardActivity.this, "Network error — try again");
                    }
                });
    }

    private void showPendingCustomerDialog(String name, String customerId, String imei) {
        PremiumDialog d = new PremiumDialog(this).icon("\ud83d\udc64").title(name)
                .subtitle("Customer ID " + toDisplayCustomerId(customerId)
                        + (imei != null && !imei.isEmpty() ? "     \u00b7     IMEI " + imei : "")
                        + "\nGive the Customer ID to the customer to link their device, or enrol now.");
        // A top-right delete action with an icon and a colour value. It closes this dialog and
        // asks for confirmation.
        d.topRightAction("\ud83d\uddd1", -2937041, () -> {
            d.dismiss();
            confirmRemovePending(name, customerId);
        });
        d.primary("\ud83d\udcf1  Enrol device now", () -> {
            d.dismiss();
            showEnrolOptions(customerId, name);
        });
        d.secondary("Close", () -> d.dismiss()).show();
        ViewUtil.highlightButton(d.raw(), "\ud83d\udcf1  Enrol device now");
    }

    private void confirmRemovePending(String name, String customerId) {
        PremiumDialog d = new PremiumDialog(this).icon("\ud83d\uddd1").title("Remove " + name + "?")
                .subtitle("This deletes the not-yet-enrolled record. It cannot remove an already-enrolled device.");
        // Removal runs only after this second confirmation.
        d.primary("Remove", () -> removePendingCustomer(customerId, d));
        d.secondary("Cancel", () -> d.dismiss()).show();
    }

    /** Removes a pending customer record; only numeric IDs are sent. */
    private void removePendingCustomer(String customerId, PremiumDialog d) {
        // Only all-digit ids are sent. "" or "abc" closes the dialog with "Invalid record", and
        // the id is sent raw, not in display form.
        if (customerId != null && customerId.matches("\\d+")) {
            d.dismiss();
            loader.show();
            Retrofit_Client.getInstance().getApi().deletePendingCustomer(retailerId, loginToken, Integer.parseInt(customerId))
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            loader.cancel();
                            if (response.isSuccessful()) {
                                BrandUi.toast(DashboardActivity.this, "Removed");
                                // After removal only the pending count and pulse are updated. The
                                // closed list is not reopened.
                                loadPendingCount();
                            } else {
                                BrandUi.error(DashboardActivity.this, "Could not remove \u2014 try again");
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            loader.cancel();
                            BrandUi.error(DashboardActivity.this, "Network error \u2014 try again");
                        }
                    });
            return;
        }
        d.dismiss();
        BrandUi.toast(this, "Invalid record");
    }

    /** Updates the pending count and pulses the pending shortcut while there are any. */
    private void loadPendingCount() {
        // Counts the pending entries for the tile badge and pulses the tile while any exist.
        // Failures leave the badge unchanged.
        try {
            Retrofit_Client.getInstance().getApi().pendingCustomers(retailerId, loginToken).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A missing or non-array "data" counts as 0, which stops the pulse.
                    int count = 0;
                    try {
                        JsonObject b = response.body();
                        if (b != null && b.has("data") && b.get("data").isJsonArray()) {
                            count = b.getAsJsonArray("data").size();
                        }
                    } catch (Throwable ignored) {}
                    TextView pendingCount = findViewById(R.id.tv_pending_count);
                    if (pendingCount != null) pendingCount.setText(String.valueOf(count));
                    View btnPending = findViewById(R.id.card_pending);
                    if (btnPending != null) {
                        if (count > 0) ViewUtil.startPulse(btnPending);
                        else ViewUtil.stopPulse(btnPending);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {}
            });
        } catch (Throwable ignored) {}
    }

    private void loadWarrantyKeys() {
        int rid;
        // If the saved retailer id is missing or not a number, no request is made and the card
        // keeps its layout visibility.
        try { rid = Integer.parseInt(PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.KEY_RETAILER_ID)); } catch (Throwable e) { return; }
        String token = PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.KEY_LOGIN_TOKEN);
        final CardView card = findViewById(R.id.card_warranty_keys);
        final LinearLayout tiersBox = findViewById(R.id.warranty_tiers);
        // Both the card and its row container must exist, or the request is skipped.
        if (card == null || tiersBox == null) return;
        Retrofit_Client.getInstance().getApi().warrantyKeys(rid, token).enqueue(new Callback<JsonObject>() {
            @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> resp) {
                try {
                    JsonObject b = resp.isSuccessful() ? resp.body() : null;
                    JsonArray plans = (b != null && b.has("plans") && b.get("plans").isJsonArray()) ? b.getAsJsonArray("plans") : null;
                    // An empty, missing or failed plans list hides the card, which is how an
                    // account without warranty keys ends up with no card.
                    if (plans == null || plans.size() == 0) { card.setVisibility(View.GONE); return; }
                    // Old rows are cleared so a repeat call does not duplicate tiers.
                    tiersBox.removeAllViews();
                    for (int i = 0; i < plans.size(); i++) {
                        JsonObject p = plans.get(i).getAsJsonObject();
                        String tenure = p.has("tenure") ? p.get("tenure").getAsString() : "";
                        String range  = p.has("range") ? p.get("range").getAsString() : "";
                        // A missing or non-numeric price or balance shows as 0.
                        long price = 0; try { price = p.get("price").getAsLong(); } catch (Throwable ig) {}
                        int bal = 0;    try { bal = p.get("balance").getAsInt(); } catch (Throwable ig) {}
                        LinearLayout row = new LinearLayout(DashboardActivity.this);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        int pad = Math.round(6 * getResources().getDisplayMetrics().density);
                        row.setPadding(0, pad, 0, pad);
                        TextView tier = new TextView(DashboardActivity.this);
                        tier.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                        tier.setText(tenure + " · " + range + "  (₹" + price + ")");
                        tier.setTextColor(getResources().getColor(R.color.muted_text));
                        tier.setTextSize(12.5f);
                        TextView cnt = new TextView(DashboardActivity.this);
                        cnt.setText(String.valueOf(bal));
                        // Tiers with a positive balance use the accent colour, and empty ones are
                        // muted.
                        cnt.setTextColor(getResources().getColor(bal > 0 ? R.color.accent_text : R.color.muted_text));
                        cnt.setTextSize(14);
                        cnt.setTypeface(cnt.getTypeface(), android.graphics.Typeface.BOLD);
                        row.addView(tier); row.addView(cnt);
                        tiersBox.addView(row);
                    }
                    card.setVisibility(View.VISIBLE);
                } catch (Throwable ignored) { card.setVisibility(View.GONE); }
            }
            @Override public void onFailure(Call<JsonObject> call, Throwable t) { card.setVisibility(View.GONE); }
        });
    }

    private void loadFinanceNames() {
        Retrofit_Client.getInstance().getApi().getAllFinanceName().enqueue(new Callback<FinanceNameResponseModel>() {
            @Override
            public void onResponse(Call<FinanceNameResponseModel> call, Response<FinanceNameResponseModel> response) {
                // The list is replaced only on a reply with names. A failure or empty body keeps
                // the previous entries.
                if (response.body() != null && response.body().getFinanceNames() != null) {
                    financeNames.clear();
                    financeNames.addAll(response.body().getFinanceNames());
                }
            }

            @Override
            public void onFailure(Call<FinanceNameResponseModel> call, Throwable t) {}
        });
    }

    /** Counts customers, unpaid balances and due EMIs for the dashboard tiles. */
    private void loadDashboardStats() {
        try {
            // Fetches the full customer list to count total, unpaid and due customers locally. It
            // then triggers loadPendingCount.
            Retrofit_Client.getInstance().getApi().allUsersExt(retailerId, "", "", "", loginToken, "", "1").enqueue(new Callback<AllUserListModel>() {
                @Override
                public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                    if (response.body() != null && response.body().getAllUserModels() != null) {
                        Date now = new Date();
                        int total = 0;
                        int unpaid = 0;
                        int due = 0;
                        for (AllUserModel user : response.body().getAllUserModels()) {
                            // Rows marked deleted with "1" are left out of every count.
                            if ("1".equals(user.getIsDeleted() == null ? "" : user.getIsDeleted().trim())) {
                                continue;
                            }
                            total++;
                            // Balance is amount plus fee minus down payment, floored at 0. For
                            // example 15000 + 500 - 3000 = 12500: paid 12500 is settled, paid
                            // 12000 counts as unpaid.
                            double balance = Math.max(0.0, parseAmount(user.getMobileAmount())
                                    + parseAmount(user.getProcessingFee()) - parseAmount(user.getDownPayment()));
                            if (balance > 0.0 && !(parseAmount(user.getAmountPaid()) >= balance)) {
                                unpaid++;
                            }
                            try {
                                // The due rule comes from DueDateHelper. An error for one customer
                                // skips only that customer's due check.
                                if (DueDateHelper.isDue(user, now)) {
                                    due++;
                                }
                            } catch (Throwable ignored) {}
                        }
                        TextView totalText = findViewById(R.id.tv_stat_total);
                        TextView unpaidText = findViewById(R.id.tv_stat_unpaid);
                        TextView dueText = findViewById(R.id.tv_stat_due);
                        if (totalText != null) totalText.setText(String.valueOf(total));
                        if (unpaidText != null) unpaidText.setText(String.valueOf(unpaid));
                        if (dueText != null) dueText.setText(String.valueOf(due));
                        // Pending count is chained here, so it refreshes after every successful
                        // stats load.
                        loadPendingCount();
                    }
                }

                @Override
                public void onFailure(Call<AllUserListModel> call, Throwable t) {}
            });
        } catch (Throwable ignored) {}
    }

    /**
     * Null, blank or unparsable amounts read as 0.0. For example " 12.5 " gives 12.5 and "abc"
     * gives 0.0.
     */
    private static double parseAmount(String value) {
        double amount = 0.0;
        if (value != null) {
            try {
                if (!value.trim().isEmpty()) {
                    amount = Double.parseDouble(value.trim());
                }
            } catch (Exception ignored) {}
        }
        return amount;
    }

    private void loadBanners() {
        try {
            ViewPager2 pager = findViewById(R.id.banner_pager);
            if (pager == null) return;
            // When retailerId is not set yet, it is re-read from prefs, and 0 is used if that
            // fails.
            int rid = retailerId;
            if (rid <= 0) {
                try {
                    rid = Integer.parseInt(PrefsHelper.getString(PrefsHelper.getPrefs(this), PrefsHelper.KEY_RETAILER_ID));
                } catch (Throwable e) {
                    rid = 0;
                }
            }
            Retrofit_Client.getInstance().getApi().getBanners(rid).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Raw list cast. Its items are treated as BannerModel by the adapter and the
                    // WhatsApp popup.
                    List banners = (List) response.body();
                    if (banners != null && !banners.isEmpty()) {
                        pager.setAdapter(new BannerAdapter(DashboardActivity.this, banners));
                        pager.setVisibility(View.VISIBLE);
                        // Auto-scroll, the one-time WhatsApp popup and BannerPopup all run off the
                        // same loaded list.
                        startBannerAutoScroll(pager, banners.size());
                        maybeShowWhatsAppPopup(banners);
                        BannerPopup.maybeShow(DashboardActivity.this, banners);
                    } else {
                        // An empty or missing list hides the pager. A network failure leaves its
                        // layout state as it was.
                        pager.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {}
            });
        } catch (Throwable ignored) {}
    }

    /** Advances the banners every 3.5 s; pauses while the user drags. */
    private void startBannerAutoScroll(ViewPager2 pager, int count) {
        // A single banner needs no scrolling, so no task is created and onResume has nothing to
        // restart.
        if (count <= 1) return;
        Runnable scrollTask = bannerScrollTask;
        // Any earlier task is removed so a reload does not run two scroll loops.
        if (scrollTask != null) mainHandler.removeCallbacks(scrollTask);
        bannerScrollTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Wraps to the first slide. With 3 banners the order is 0, 1, 2, 0.
                    pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                } catch (Throwable ignored) {}
                // The task re-posts itself, making a loop that only removeCallbacks stops.
                mainHandler.postDelayed(this, 3500L);
            }
        };
        try {
            // The touch listener goes on the pager's first child, the internal view that receives
            // the swipes.
            View child = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
            if (child != null) child.setOnTouchListener(this::onBannerTouch);
        } catch (Throwable ignored) {}
        // Dragging stops auto-scroll and the idle state resumes it, so a swipe is never fought by
        // a timed page change.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopBannerAutoScroll();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    resumeBannerAutoScroll();
                }
            }
        });
        mainHandler.postDelayed(bannerScrollTask, 3500L);
    }

    private void stopBannerAutoScroll() {
        Runnable scrollTask = bannerScrollTask;
        if (scrollTask != null) mainHandler.removeCallbacks(scrollTask);
    }

    private void resumeBannerAutoScroll() {
        // Resuming always restarts the full 3.5 s wait rather than continuing a partly elapsed
        // one.
        Runnable scrollTask = bannerScrollTask;
        if (scrollTask != null) {
            mainHandler.removeCallbacks(scrollTask);
            mainHandler.postDelayed(bannerScrollTask, 3500L);
        }
    }

    /** Keeps the parent from stealing banner swipes and pauses auto-scroll while touched. */
    private boolean onBannerTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // While a finger is down or moving, the parent is told not to intercept, so the scroll
        // view does not take horizontal swipes.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            stopBannerAutoScroll();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            resumeBannerAutoScroll();
        }
        // Returns false so the pager still handles the touch itself.
        return false;
    }

    /** One-time popup for the first banner that links to a WhatsApp channel or group. */
    private void maybeShowWhatsAppPopup(List banners) {
        if (banners == null) return;
        try {
            SharedPreferences prefs = PrefsHelper.getPrefs(this);
            // Once the seen flag is "1", the popup never shows again.
            if ("1".equals(PrefsHelper.getString(prefs, "wa_popup_seen"))) return;
            BannerModel waBanner = null;
            for (Object item : banners) {
                BannerModel banner = (BannerModel) item;
                String link = banner != null && banner.getLinkUrl() != null ? banner.getLinkUrl().toLowerCase() : "";
                // The first banner whose lower-cased link contains a channel or group path is
                // used. The rest are skipped.
                if (link.contains("whatsapp.com/channel") || link.contains("chat.whatsapp.com")) {
                    waBanner = banner;
                    break;
                }
            }
            if (waBanner != null && waBanner.getLinkUrl() != null && !waBanner.getLinkUrl().isEmpty()) {
                String linkUrl = waBanner.getLinkUrl();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    Glide.with(this).load(waBanner.getImageUrl()).into(image);
                } catch (Throwable ignored) {}
                PremiumDialog d = new PremiumDialog(this).title("Join our WhatsApp Channel")
                        .subtitle("Instant updates, new features & direct support \u2014 right on WhatsApp.")
                        .addView(image);
                // Both buttons set the seen flag, so either choice ends the popup for good.
                d.primary("Join WhatsApp Community", () -> openWhatsAppLink(prefs, linkUrl, d));
                d.secondary("Later", () -> dismissWhatsAppPopup(prefs, d));
                d.show();
            }
        } catch (Throwable ignored) {}
    }

    private void openWhatsAppLink(SharedPreferences prefs, String link, PremiumDialog d) {
        PrefsHelper.putString(prefs, "wa_popup_seen", "1");
        try {
            // The link opens in whatever app handles it. Failures are ignored but the popup still
            // closes.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Throwable ignored) {}
        d.dismiss();
    }

    private static void dismissWhatsAppPopup(SharedPreferences prefs, PremiumDialog d) {
        PrefsHelper.putString(prefs, "wa_popup_seen", "1");
        d.dismiss();
    }

    /**
     * With no video URLs it shows "coming soon". Otherwise it lists one button per configured URL,
     * trimmed before playing.
     */
    private void showSetupVideos() {
        String newQrUrl = getString(R.string.video_url_new_qr);
        String selfEnrolUrl = getString(R.string.video_url_self_enrol);
        boolean hasNewQr = newQrUrl != null && !newQrUrl.trim().isEmpty();
        boolean hasSelfEnrol = selfEnrolUrl != null && !selfEnrolUrl.trim().isEmpty();
        if (!hasNewQr && !hasSelfEnrol) {
            BrandUi.toast(this, "Setup video coming soon");
            return;
        }
        PremiumDialog d = new PremiumDialog(this).icon("\u25b6").title("Setup videos")
                .subtitle("Watch how to enrol a device \u2014 pick a method.");
        if (hasNewQr) {
            d.blockButton("New Single QR \u2014 how to enrol").setOnClickListener(v -> {
                d.dismiss();
                EnrolmentLauncher.openVideo(this, newQrUrl.trim(), "New Single QR \u2014 setup");
            });
        }
        if (hasSelfEnrol) {
            d.blockButton("Self Enrolment \u2014 how to enrol").setOnClickListener(v -> {
                d.dismiss();
                EnrolmentLauncher.openVideo(this, selfEnrolUrl.trim(), "Self Enrolment \u2014 setup");
            });
        }
        d.secondary("Close", d::dismiss).show();
    }

    /** Handles one-shot actions passed in the launch intent; each extra is consumed. */
    private void handleIntentActions(Intent intent) {
        // Each extra is removed as soon as it is read, so an activity resumed with the same intent
        // does not open the dialog again.
        if (intent != null && intent.getBooleanExtra("open_enroll", false)) {
            intent.removeExtra("open_enroll");
            try { showNewCustomerDialog(); } catch (Throwable ignored) {}
        }
        if (intent != null && intent.getBooleanExtra("open_inactive", false)) {
            intent.removeExtra("open_inactive");
            try { loadInactiveCustomers(); } catch (Throwable ignored) {}
        }
        if (intent != null && intent.hasExtra("reenrol_customer_id")) {
            String customerId = intent.getStringExtra("reenrol_customer_id");
            String customerName = intent.getStringExtra("reenrol_customer_name");
            intent.removeExtra("reenrol_customer_id");
            intent.removeExtra("reenrol_customer_name");
            // A blank customer id is dropped, while a null name is passed through to the sheet.
            if (customerId != null && !customerId.trim().isEmpty()) {
                try { showEnrolOptions(customerId, customerName); } catch (Throwable ignored) {}
            }
        }
    }

    private void requestNotificationPermission() {
        // Notification permission exists only from Android 13. The request is skipped if it is
        // already granted or was asked once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) return;
        if (PrefsHelper.getBoolean(PrefsHelper.getPrefs(this), PrefsHelper.KEY_NOTIF_ASKED)) return;
        try {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        } catch (Throwable ignored) {}
    }

    /** Remembers that the permission was asked, whatever the answer. */
    private void saveNotificationPermission(Boolean isGranted) {
        // The answer is ignored. Marking the prompt as asked is what moves later launches to
        // maybePromptNotifications.
        PrefsHelper.putBoolean(PrefsHelper.getPrefs(this), PrefsHelper.KEY_NOTIF_ASKED, Boolean.TRUE);
    }

    private void maybePromptNotifications() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) return;
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        // Runs only for users already asked once who still have no permission.
        if (!PrefsHelper.getBoolean(prefs, PrefsHelper.KEY_NOTIF_ASKED)) return;
        long now = System.currentTimeMillis();
        try {
            String last = PrefsHelper.getString(prefs, PrefsHelper.KEY_NOTIF_PROMPT_TIME);
            // Skips if the last nudge was under 259,200,000 ms (72 hours) ago. A missing time or
            // one that fails to parse allows the nudge.
            if (last != null && !last.isEmpty() && now - Long.parseLong(last) < 259200000L) return;
        } catch (NumberFormatException ignored) {}
        // Time is saved before showing, so even an unseen or ignored snackbar starts a new 72-hour
        // wait.
        PrefsHelper.putString(prefs, PrefsHelper.KEY_NOTIF_PROMPT_TIME, String.valueOf(now));
        try {
            View root = findViewById(R.id.dashboard_header);
            if (root == null) return;
            Snackbar.make(root, "Turn on notifications to get lock alerts & updates", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Enable", v -> openNotificationSettings()).show();
        } catch (Throwable ignored) {}
    }

    /** Opens the app's notification settings, falling back to the app details screen. */
    private void openNotificationSettings() {
        try {
            // Tries the app notification settings first. If no screen handles that, it opens the
            // app details page instead.
            startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                    .putExtra("android.provider.extra.APP_PACKAGE", getPackageName()));
        } catch (Throwable e) {
            try {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", getPackageName(), null)));
            } catch (Throwable ignored) {}
        }
    }
}
