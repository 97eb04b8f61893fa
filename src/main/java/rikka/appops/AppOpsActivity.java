/*
 * Drives the main screen from a view model's UI state. One observer on that state clears the
 * panels, shows an error panel or shows a progress message. A second observer on the shared
 * update-info LiveData fills an update banner. The loading, error, working-mode and banner panels
 * are inflated on first need and put in place of stubs bound in onCreate, so none of them may be
 * requested before onCreate runs. For each ModeException code, showError picks lazily created
 * binders that configure up to four action buttons. A permission callback joins OsSupport's shared
 * listener list under its lock in onCreate and leaves it in onDestroy.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import android.content.pm.PackageManager;
import androidx.fragment.app.FragmentManager;
import kotlin.Unit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import rikka.appops.home.LazyValueProvider;
import rikka.appops.model.LatestVersionInfo;
import rikka.widget.borderview.BorderNestedScrollView;

public class AppOpsActivity extends BaseActivity2 {

    /**
     * Null until getLoadingBinding first inflates the loading layout; hideLoading checks for null,
     * so before that it does nothing.
     */
    public ItemViewHolder loadingBinding;

    // Puts the given view in place of the stub, at its position and with its layout params.
    public static void replaceView(View v, ViewGroup g) {
        // v must already be attached, otherwise getParent returns null and indexOfChild throws a
        // NullPointerException. The index is read before the removal, so g takes the same place
        // among its siblings; removeViewInLayout skips the layout request that the addView below
        // makes anyway.
        ViewGroup parent = (ViewGroup) v.getParent();
        int position = parent.indexOfChild(v);
        parent.removeViewInLayout(v);

        // The replacement takes the stub's own params so it keeps the stub's size rules; without
        // them, addView gives g the parent's default params.
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams != null) {
            parent.addView(g, position, layoutParams);
        } else {
            parent.addView(g, position);
        }
    }

    /**
     * The view model is only resolved on the first getViewModel call, through a provider built
     * from the application that ActivityUtils returns.
     */
    public final ViewModelLazy viewModelDelegate = new ViewModelLazy<>(new LazyValueProvider(ActivityUtils.getApp()), ObjectFactory.instance, AppOpsViewModel.class);
    /**
     * Set once in onCreate. Every lazy inflater (loading, error, working modes, banner) reads its
     * stub from here, so each would throw a NullPointerException if it ran before onCreate.
     */
    public MainLayoutBinding stubs;

    /**
     * Null until showError first gets code -1; hideViews and the default error branch check it
     * before use.
     */
    public ScrollViewHolder workingModesBinding;

    /**
     * Null until the first update that has to be shown; later updates reuse and refill the same
     * views.
     */
    public UpdateLayoutBinding updateBinding;

    /**
     * One instance for the activity's whole life, so the removal in onDestroy finds the very entry
     * that onCreate added.
     */
    public final PermissionCallback stateListener = new PermissionCallback(this);

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removal goes through a predicate built around this listener, under the same lock that
        // onCreate takes to add it, so the list is never changed from two threads at once.
        PermissionCallback listener = stateListener;
        synchronized (OsSupport.listenerLock) {
            OsSupport.listeners.removeIf(new ListenerPredicate(1, listener));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppOpsViewModel viewModel = getViewModel();
        boolean handled = false;
        // Only request code 3000 is handled here. A non-empty result whose first entry is granted
        // forces a reload (invalidate with true). An empty or denied result pushes
        // ModeException(2) into the UI state, which showError turns into the denied-permission
        // panel. Any other code goes to the superclass.
        if (requestCode == 3000) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.invalidate(this, true);
            } else {
                ValueEmitter.emitError(viewModel.getUiState(), new ModeException(2));
            }
            handled = true;
        }
        if (!handled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each required view is looked up in turn, and _v_id always holds the ID being checked, so
        // the throw after the block names the first one missing. Finding all five breaks out of
        // the label and skips the throw.
        View root = findViewById(R.id.root);
        MainLayoutBinding bindings;
        bind:
        {
            int _v_id = R.id.banner_stub;
            ViewStub banner_stub = (ViewStub) ViewUtils.findView(root, _v_id);
            if (banner_stub != null) {
                _v_id = R.id.error_layout_stub;
                View error_layout_stub = ViewUtils.findView(root, _v_id);
                if (error_layout_stub != null) {
                    _v_id = R.id.fragment_container;
                    FrameLayout fragment_container = (FrameLayout) ViewUtils.findView(root, _v_id);
                    if (fragment_container != null) {
                        _v_id = R.id.loading_layout_stub;
                        View loading_layout_stub = ViewUtils.findView(root, _v_id);
                        if (loading_layout_stub != null) {
                            // The root is cast with no check; a layout whose root is not a
                            // CoordinatorLayout fails here with ClassCastException.
                            CoordinatorLayout root_1 = (CoordinatorLayout) root;
                            _v_id = R.id.working_modes_layout_stub;
                            View working_modes_layout_stub = ViewUtils.findView(root, _v_id);
                            if (working_modes_layout_stub != null) {
                                bindings = new MainLayoutBinding(root_1, banner_stub, error_layout_stub, loading_layout_stub, working_modes_layout_stub);
                                break bind;
                            }
                        }
                    }
                }
            }
            String _v_missingId = root.getResources().getResourceName(_v_id);
            throw new NullPointerException("Missing required view with ID: ".concat(_v_missingId));
        }

        this.stubs = bindings;

        // First load without forcing (false). Observers added after this still get the latest
        // state, because LiveData hands its current value to an observer when it becomes active.
        getViewModel().invalidate(this, false);
        LiveData stateData = getViewModel().getUiState();
        final class StateHandler extends Lambda implements Function1 {
            public StateHandler() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                Resource state = (Resource) obj;
                // Status 1 carries an error and status 2 carries a message; status 0 (the service
                // is there) takes the panels away from the content.
                int status = EnumCompat.ordinal(state.status);

                // A ready state hides the loading panel as well as the error and mode panels; a
                // status-2 state with null data changes nothing.
                if (status == 0) {
                    AppOpsActivity.this.hideLoading();
                    AppOpsActivity.this.hideViews();
                } else if (status == 1) {
                    AppOpsActivity.this.showError(state.error);
                } else {
                    if (status == 2) {
                        Object data = state.data;
                        if (data != null) {
                            // The data is a Pair of a string resource ID and its format arguments;
                            // for example (id, [3]) becomes getString(id, 3), with the arguments
                            // passed on as a copied varargs array.
                            Pair pair = (Pair) data;
                            int messageRes = ((Number) pair.first).intValue();
                            Object[] formatArgs = (Object[]) pair.second;
                            AppOpsActivity.this.showMessage(AppOpsActivity.this.getString(messageRes, Arrays.copyOf(formatArgs, formatArgs.length)));
                        }
                    }
                }
                return Unit.INSTANCE;
            }
        }
        // The observer is bound to this activity's lifecycle, so the handler runs only while the
        // activity is started and is dropped when it is destroyed.
        stateData.observe(this, new CallbackObserver(new StateHandler()));

        LiveData updateInfoState = UpdateChecker.updateInfo;
        final class UpdateInfoHandler extends Lambda implements Function1 {
            public UpdateInfoHandler() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                LatestVersionInfo info = (LatestVersionInfo) obj;
                // One preference key per version code; for example code 1800 gives
                // "update_ignored_1800", so ignoring one version does not silence a later one.
                String lastIgnoreKey = "update_ignored_" + info.code;
                // The banner is hidden when the code is at or below 1708, or when this version is
                // ignorable and was already ignored; if the banner was never inflated, this branch
                // does nothing at all. Any other update inflates the banner if needed and fills
                // it.
                if (info.code <= 1708 || (info.ignoreable && Prefs.getPreferences().getBoolean(lastIgnoreKey, false))) {
                    UpdateLayoutBinding updateBinding = AppOpsActivity.this.updateBinding;
                    if (updateBinding != null) {
                        updateBinding.root.setVisibility(View.GONE);
                    }
                } else {
                    inflateBanner:
                    {
                        // A ViewStub can be inflated only once, because inflating replaces it in
                        // the hierarchy. The null check on updateBinding stops later updates from
                        // inflating it again, and _i names the first missing child in the throw
                        // below.
                        if (AppOpsActivity.this.updateBinding == null) {
                            MainLayoutBinding binding = AppOpsActivity.this.stubs;

                            View inflated = binding.bannerStub.inflate();
                            LinearLayout root = (LinearLayout) inflated;
                            int _i = android.R.id.button1;
                            Button btn1 = (Button) ViewUtils.findView(inflated, _i);
                            if (btn1 != null) {
                                _i = android.R.id.button2;
                                Button btn2 = (Button) ViewUtils.findView(inflated, _i);
                                if (btn2 != null) {
                                    _i = android.R.id.text1;
                                    TextView text1 = (TextView) ViewUtils.findView(inflated, _i);
                                    if (text1 != null) {
                                        AppOpsActivity.this.updateBinding = new UpdateLayoutBinding(root, btn1, btn2, text1);
                                        break inflateBanner;
                                    }
                                }
                            }
                            String resourceName = inflated.getResources().getResourceName(_i);
                            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                        }
                    }

                    UpdateLayoutBinding binding = AppOpsActivity.this.updateBinding;
                    // Shown again on every update because an earlier update may have hidden the
                    // banner.
                    binding.root.setVisibility(View.VISIBLE);

                    // The name and code go in place of the placeholders. The code is formatted
                    // with Locale.ENGLISH so its digits stay ASCII whatever the device locale; for
                    // example code 1800 gives "1800". The result is turned into a Spanned with the
                    // given flags and an image getter for embedded pictures.
                    Spanned spanned = Host.fromHtml(
                            info.text.get().replace("%%%NAME%%%", info.name)
                                    .replace("%%%CODE%%%", String.format(Locale.ENGLISH, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(info.code)}, 1))),
                            516,
                            DisplayUtils.getImageGetter(AppOpsActivity.this),
                            2);

                    TextView messageView = binding.messageView;
                    messageView.setText(spanned);
                    // Without LinkMovementMethod, links in the converted HTML would show but not
                    // respond to taps.
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());

                    String primaryText = info.downloadButton.get();
                    Button positiveButton = binding.positiveButton;
                    positiveButton.setText(primaryText);
                    // A new listener is set on every update, so the button always acts on the
                    // newest info and not on one it was first shown with.
                    positiveButton.setOnClickListener(new ClickHandler(info, 0, AppOpsActivity.this));

                    boolean canIgnore = info.ignoreable;
                    Button ignoreButton = binding.ignoreButton;
                    if (canIgnore) {
                        ignoreButton.setVisibility(View.VISIBLE);
                        ignoreButton.setText(info.ignoreButton.get());
                        // The ignore listener gets this version's preference key, the same one
                        // read above to decide whether the banner is hidden.
                        ignoreButton.setOnClickListener(new ButtonClickListener(binding, 1, lastIgnoreKey));
                    } else {
                        // Hidden explicitly because the banner is reused, and an ignore button
                        // from an earlier ignorable update would otherwise stay visible.
                        ignoreButton.setVisibility(View.GONE);
                    }
                }
                return Unit.INSTANCE;
            }
        }
        updateInfoState.observe(this, new CallbackObserver(new UpdateInfoHandler()));

        PermissionCallback listener = stateListener;
        synchronized (OsSupport.listenerLock) {
            // Pairs with the removal in onDestroy; both wrap the same stateListener.
            OsSupport.listeners.add(new OsSupport.ListenerHolder(listener));
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_ops_activity;
    }

    public final AppOpsViewModel getViewModel() {
        return (AppOpsViewModel) viewModelDelegate.getValue();
    }

    /**
     * Cached error panel; null until getFailedBinding first runs, and hideViews checks it before
     * use.
     */
    public FailedLayoutBinding failedBinding;

    /**
     * On the first call this inflates the layout with no parent and checks seven child views in
     * order, with _i always naming the one being checked for the error message. It then puts the
     * panel in place of the error stub and gives each of the four buttons a ripple background of
     * its own. Later calls return the cached binding.
     */
    public final FailedLayoutBinding getFailedBinding() {
        if (this.failedBinding != null) {
            return this.failedBinding;
        }

        View inflate = getLayoutInflater().inflate(R.layout.failed, null, false);

        int _i = android.R.id.button1;
        TextView button1 = (TextView) ViewUtils.findView(inflate, _i);
        if (button1 != null) {
            _i = android.R.id.button2;
            TextView button2 = (TextView) ViewUtils.findView(inflate, _i);
            if (button2 != null) {
                _i = android.R.id.button3;
                TextView button3 = (TextView) ViewUtils.findView(inflate, _i);
                if (button3 != null) {
                    _i = R.id.button4;
                    TextView button4 = (TextView) ViewUtils.findView(inflate, _i);
                    if (button4 != null) {
                        _i = R.id.button_bar;
                        LinearLayout buttonBar = (LinearLayout) ViewUtils.findView(inflate, _i);
                        if (buttonBar != null) {
                            _i = android.R.id.text1;
                            TextView text1 = (TextView) ViewUtils.findView(inflate, _i);
                            if (text1 != null) {
                                _i = android.R.id.title;
                                TextView title = (TextView) ViewUtils.findView(inflate, _i);
                                if (title != null) {
                                    BorderNestedScrollView root = (BorderNestedScrollView) inflate;
                                    this.failedBinding = new FailedLayoutBinding(root, button1, button2, button3, button4, buttonBar, text1, title);

                                    MainLayoutBinding binding = this.stubs;

                                    replaceView(binding.errorLayoutStub, root);

                                    FailedLayoutBinding b2 = this.failedBinding;
                                    Context ctx = b2.root.getContext();
                                    // A radius of 12 dp in pixels; for example a density of 2.0
                                    // gives 24 px.
                                    float radius = ctx.getResources().getDisplayMetrics().density * 12.0F;
                                    ColorStateList colors = ctx.getColorStateList(R.color.card_button_background_color);

                                    // A separate RippleDrawable is made for each button, so no
                                    // drawable instance is shared by two views.
                                    RippleDrawable ripple1 = RippleUtils.createRipple(ctx, colors, radius, null, 44);
                                    b2.button1.setBackground(ripple1);

                                    RippleDrawable ripple2 = RippleUtils.createRipple(ctx, colors, radius, null, 44);
                                    b2.button2.setBackground(ripple2);

                                    RippleDrawable ripple3 = RippleUtils.createRipple(ctx, colors, radius, null, 44);
                                    b2.button3.setBackground(ripple3);

                                    RippleDrawable ripple4 = RippleUtils.createRipple(ctx, colors, radius, null, 44);
                                    b2.button4.setBackground(ripple4);

                                    return this.failedBinding;
                                }
                            }
                        }
                    }
                }
            }
        }

        String resourceName = inflate.getResources().getResourceName(_i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * The delegate is created on the first call and returned again after that; the lazy holder
     * keeps concurrent first calls from creating two.
     */
    public final RemoteModeDelegate getRemoteMode() {
        return ((RemoteModeDelegate) remoteModeDelegate.getValue());
    }

    /**
     * Each factory below builds a single binder tied to this activity, so nothing is created until
     * showError first picks that binder.
     */
    public final SynchronizedLazy remoteModeDelegate = new SynchronizedLazy<>(new RemoteModeFactory());

    final class RemoteModeFactory extends Lambda implements Function0 {
        public RemoteModeFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new RemoteModeDelegate(AppOpsActivity.this);
        }
    }

    public final AdbModeDelegate getAdbMode() {
        return (AdbModeDelegate) adbModeDelegate.getValue();
    }

    public final SynchronizedLazy adbModeDelegate = new SynchronizedLazy<>(new AdbModeFactory());

    final class AdbModeFactory extends Lambda implements Function0 {
        public AdbModeFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new AdbModeDelegate(AppOpsActivity.this);
        }
    }

    public final SynchronizedLazy rootModeDelegate = new SynchronizedLazy<>(new RootModeFactory());

    final class RootModeFactory extends Lambda implements Function0 {
        public RootModeFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new RootModeDelegate(AppOpsActivity.this);
        }
    }

    /**
     * Despite the field's name, its factory produces a DownloadButtonBinder, and showError casts
     * it to that type.
     */
    public final SynchronizedLazy rootModeLegacyDelegate = new SynchronizedLazy<>(new RootModeLegacyFactory());

    final class RootModeLegacyFactory extends Lambda implements Function0 {
        public RootModeLegacyFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new DownloadButtonBinder(AppOpsActivity.this);
        }
    }

    public final SynchronizedLazy sideModeDelegate = new SynchronizedLazy<>(new SideModeFactory());

    final class SideModeFactory extends Lambda implements Function0 {
        public SideModeFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new SideModeDelegate(AppOpsActivity.this);
        }
    }

    public final SynchronizedLazy licenseModeDelegate = new SynchronizedLazy<>(new LicenseModeFactory());

    final class LicenseModeFactory extends Lambda implements Function0 {
        public LicenseModeFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new LicenseModeDelegate(AppOpsActivity.this);
        }
    }

    public final SynchronizedLazy restartButtonDelegate = new SynchronizedLazy<>(new RestartButtonFactory());

    final class RestartButtonFactory extends Lambda implements Function0 {
        public RestartButtonFactory() {
            super(0);
        }

        @Override
        public final Object invoke() {
            return new RestartButtonBinder(AppOpsActivity.this);
        }
    }

    /**
     * A ModeException is handled by its code: -1 shows the mode-selection panel, 1 a progress
     * message, 5 a forced reload, and every other code the error panel with buttons. Any other
     * Throwable is logged, reported and shown in a dialog.
     */
    public final void showError(Throwable th) {
        if (th instanceof ModeException) {
            int code = ((ModeException) th).code;

            switch (code) {
                case -1: {
                    createSelections:
                    {
                        // Built only on the first -1; later ones skip straight to the visibility
                        // changes after the label.
                        if (this.workingModesBinding == null) {
                            View inflate = getLayoutInflater().inflate(R.layout.working_mode_selections, null, false);

                            int _i = android.R.id.button1;
                            TextView button1 = (TextView) ViewUtils.findView(inflate, _i);
                            if (button1 != null) {
                                _i = R.id.workingModeDpmRemoved;
                                TextView workingModeDpmRemoved = (TextView) ViewUtils.findView(inflate, _i);
                                if (workingModeDpmRemoved != null) {
                                    _i = R.id.working_modes;
                                    LinearLayout workingModes = (LinearLayout) ViewUtils.findView(inflate, _i);
                                    if (workingModes != null) {
                                        BorderNestedScrollView scrollView = (BorderNestedScrollView) inflate;
                                        this.workingModesBinding = new ScrollViewHolder(scrollView, button1, workingModeDpmRemoved, workingModes);

                                        MainLayoutBinding binding2 = this.stubs;

                                        replaceView(binding2.workingModesLayoutStub, scrollView);

                                        ScrollViewHolder binding3 = this.workingModesBinding;
                                        Context context = binding3.scrollView.getContext();
                                        float radius = context.getResources().getDisplayMetrics().density * 12.0F;
                                        binding3.titleView.setBackground(RippleUtils.createRipple(
                                                context,
                                                context.getColorStateList(R.color.card_button_background_color),
                                                radius,
                                                null,
                                                44
                                        ));

                                        // The notice view is shown and made clickable only when
                                        // the "was_dpm" preference is true; otherwise it keeps the
                                        // visibility set in the layout.
                                        boolean wasDpm = Prefs.getPreferences().getBoolean("was_dpm", false);
                                        if (wasDpm) {
                                            View workingModeDpmRemoved_v2 = binding3.subtitleView;

                                            // Each theme attribute is read through its own
                                            // TypedArray, which is recycled as soon as index 0 has
                                            // been read.
                                            TypedArray colorAttr = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorTertiaryContainer});
                                            ColorStateList colorTertiaryContainer = colorAttr.getColorStateList(0);
                                            colorAttr.recycle();

                                            colorAttr = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorTertiary});
                                            ColorStateList colorTertiary = colorAttr.getColorStateList(0);
                                            colorAttr.recycle();

                                            workingModeDpmRemoved_v2.setBackground(RippleUtils.createRipple(
                                                    context,
                                                    colorTertiaryContainer,
                                                    radius,
                                                    colorTertiary,
                                                    12
                                            ));

                                            workingModeDpmRemoved_v2.setOnClickListener(new ActivityClickListener(this, 0));

                                            workingModeDpmRemoved_v2.setVisibility(android.view.View.VISIBLE);
                                        }

                                        ScrollViewHolder binding = this.workingModesBinding;

                                        // selectedMode starts with type -1, and the item listener
                                        // and the title button's listener get the same WorkingMode
                                        // object, together with the one-entry map from 0 to 3.
                                        Map<Integer, Integer> modesMap = Collections.singletonMap(0, 3);
                                        WorkingMode selectedMode = new WorkingMode();
                                        selectedMode.type = -1;

                                        LayoutInflater inflater = getLayoutInflater();
                                        Integer[] titleRes = {R.string.shizuku_mode};
                                        Integer[] summaryRes = ((Boolean) RootStateHolder.rooted.getValue()).booleanValue()
                                                ? new Integer[]{Integer.valueOf(R.string.shizuku_mode_description_rooted)}
                                                : new Integer[]{Integer.valueOf(R.string.shizuku_mode_description)};
                                        // Two slots are allocated, but only slot 0 is filled
                                        // below.
                                        StatusLayoutBinding[] itemBindings = new StatusLayoutBinding[2];

                                        WorkingModeSelectionListener listener = new WorkingModeSelectionListener(titleRes, itemBindings, selectedMode, modesMap, binding);

                                        LinearLayout container = binding.container;
                                        // The container is passed as parent only to resolve layout
                                        // params; attachToRoot is false, so the view is added by
                                        // the explicit addView call.
                                        View inflate2 = inflater.inflate(R.layout.working_mode_choice, container, false);
                                        container.addView(inflate2);

                                        int _v_id = android.R.id.summary;
                                        TextView summary = (TextView) ViewUtils.findView(inflate2, _v_id);
                                        if (summary != null) {
                                            _v_id = android.R.id.title;
                                            TextView title = (TextView) ViewUtils.findView(inflate2, _v_id);
                                            if (title != null) {
                                                LinearLayout root = (LinearLayout) inflate2;
                                                StatusLayoutBinding choiceItem = new StatusLayoutBinding(root, summary, title);

                                                title.setText(this.getString(titleRes[0].intValue()));
                                                summary.setText(Host.fromHtml(this.getString(summaryRes[0].intValue()), 512, null, 6));
                                                root.setOnClickListener(listener);

                                                Unit unit = Unit.INSTANCE;
                                                itemBindings[0] = choiceItem;

                                                binding.titleView.setOnClickListener(new ButtonClickListener(selectedMode, 0, this));

                                                break createSelections;
                                            }
                                        }
                                        String resourceName = inflate2.getResources().getResourceName(_v_id);
                                        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                                    }
                                }
                            }

                            String resourceName = inflate.getResources().getResourceName(_i);
                            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                        }
                    }

                    // Reached whether the panel was just built or reused: the mode panel is shown,
                    // the error panel is hidden if it exists, and so is the loading panel.
                    this.workingModesBinding.scrollView.setVisibility(View.VISIBLE);
                    View rootView = this.failedBinding != null ? this.failedBinding.root : null;
                    if (rootView != null) rootView.setVisibility(View.GONE);

                    hideLoading();
                    return;
                }

                case 1: {
                    // Code 1 puts up the loading panel with a progress message in place of any
                    // panel.
                    showMessage(getString(R.string.progress_requesting_authorization));
                    return;
                }

                case 5: {
                    // Code 5 forces a reload and shows nothing itself; the view model's next state
                    // decides what appears.
                    getViewModel().invalidate(this, true);
                    return;
                }

                // Every other code, unknown ones included, uses the error panel and hides the mode
                // panel.
                default: {
                    if (this.workingModesBinding != null) {
                        this.workingModesBinding.scrollView.setVisibility(View.GONE);
                    }

                    getFailedBinding().root.setVisibility(View.VISIBLE);
                    hideLoading();

                    FailedLayoutBinding failedBinding = getFailedBinding();
                    TextView button1 = failedBinding.button1;
                    TextView button2 = failedBinding.button2;
                    TextView button3 = failedBinding.button3;
                    TextView button4 = failedBinding.button4;
                    TextView[] views = new TextView[]{button1, button2, button3, button4};

                    // Index 0 is left unused, and a null slot hides its button. For example code 4
                    // fills slots 1 and 2, so buttons 1 and 2 show while buttons 3 and 4 are
                    // hidden.
                    TextViewUpdater[] updaters = new TextViewUpdater[5];
                    // Codes 0 to 6 get the working-mode title, code 9 the license title and any
                    // other code a generic title. Code 7's title is set again after the button
                    // loop.
                    boolean isWorkingMode = (code >= 0) && (code < 7);
                    String requiredVersion = "v4.2.2";

                    CharSequence errorMessage;

                    switch (code) {
                        case 0: {
                            // When rooted, the side-mode binder takes slot 1 and moves the other
                            // three binders down one button; when not rooted, only three buttons
                            // are used.
                            if (((Boolean) RootStateHolder.rooted.getValue()).booleanValue()) {
                                updaters[1] = (SideModeDelegate) sideModeDelegate.getValue();
                                updaters[2] = (DownloadButtonBinder) rootModeLegacyDelegate.getValue();
                                updaters[3] = getRemoteMode();
                                updaters[4] = getAdbMode();
                                errorMessage = getString(R.string.shizuku_mode_error_manager_app_not_installed_rooted);
                            } else {
                                updaters[1] = (DownloadButtonBinder) rootModeLegacyDelegate.getValue();
                                updaters[2] = getRemoteMode();
                                updaters[3] = getAdbMode();
                                errorMessage = getString(R.string.shizuku_mode_error_manager_app_not_installed, "<b><a href=\"https://github.com/RikkaApps/Shizuku\">RikkaApps/Shizuku</a></b>");
                            }
                            break;
                        }

                        case 2: {
                            // With Host.useSui the root-mode binder is left out, so only two
                            // buttons show.
                            if (Host.useSui) {
                                updaters[1] = getRemoteMode();
                                updaters[2] = getAdbMode();
                                errorMessage = getString(R.string.shizuku_mode_error_user_denied_permission_sui);
                            } else {
                                updaters[1] = (RootModeDelegate) rootModeDelegate.getValue();
                                updaters[2] = getRemoteMode();
                                updaters[3] = getAdbMode();
                                errorMessage = getString(R.string.shizuku_mode_error_user_denied_permission);
                            }
                            break;
                        }

                        case 3: {
                            updaters[1] = (RootModeDelegate) rootModeDelegate.getValue();
                            updaters[2] = getRemoteMode();
                            updaters[3] = getAdbMode();
                            errorMessage = getString(R.string.shizuku_mode_error_not_running);
                            break;
                        }

                        case 4: {
                            updaters[1] = getRemoteMode();
                            updaters[2] = getAdbMode();
                            errorMessage = getString(R.string.shizuku_mode_error_adb_no_update_permission);
                            break;
                        }

                        case 6: {
                            updaters[1] = (DownloadButtonBinder) rootModeLegacyDelegate.getValue();
                            updaters[2] = getRemoteMode();
                            updaters[3] = getAdbMode();
                            errorMessage = getString(R.string.shizuku_mode_error_version_too_low, requiredVersion);
                            break;
                        }

                        case 7: {
                            // Code 7 fills no slots, so all four buttons are hidden. The message
                            // is built from the version names for API 31 and the running SDK.
                            String minVersion = ViewUtils.androidVersionName(31);
                            String currentVersion = ViewUtils.androidVersionName(Build.VERSION.SDK_INT);
                            errorMessage = getString(R.string.usage_history_system_version_too_low_message, minVersion, currentVersion);
                            break;
                        }

                        case 8: {
                            updaters[1] = (RestartButtonBinder) restartButtonDelegate.getValue();
                            // A StringBuilder works here because errorMessage only needs to be a
                            // CharSequence; it is turned into a String before the HTML conversion.
                            errorMessage = new StringBuilder(getString(R.string.error_unable_to_start_remote_service));
                            break;
                        }

                        case 9: {
                            updaters[1] = (LicenseModeDelegate) licenseModeDelegate.getValue();
                            errorMessage = getString(R.string.error_license_about_to_invalid_message);
                            break;
                        }

                        case 10: {
                            updaters[1] = (RestartButtonBinder) restartButtonDelegate.getValue();
                            errorMessage = new StringBuilder(getString(R.string.error_remote_service_killed_message));
                            break;
                        }

                        default: {
                            // An unknown code, say 12, shows "unknown (12)", no buttons and the
                            // generic title.
                            errorMessage = "unknown (" + code + ")";
                            break;
                        }
                    }

                    TextView titleView = failedBinding.titleView;
                    TextView messageText = failedBinding.messageText;
                    LinearLayout buttonBar = failedBinding.buttonBar;

                    if (isWorkingMode) {
                        titleView.setText(getString(R.string.working_mode_title, getString(R.string.shizuku_mode)));
                    } else if (code == 9) {
                        titleView.setText(getString(R.string.error_license_about_to_invalid));
                    } else {
                        titleView.setText(getString(R.string.something_went_wrong));
                    }

                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
                    // Every branch of the switch assigns errorMessage, and all of them go through
                    // the same HTML conversion, so resource strings may hold markup and links.
                    messageText.setText(
                            Host.fromHtml(errorMessage.toString(), 512, null, 6)
                    );

                    // Slot 0 is never used; slots 1..4 map to the four buttons.
                    for (int i = 0; i < 5; i++) {
                        // For slot i the button is views[i - 1]; it is made visible before the
                        // binder configures it, so a binder may still hide it in apply.
                        TextViewUpdater b2 = updaters[i];
                        if (i != 0) {
                            if (b2 != null) {
                                int j = i - 1;
                                views[j].setVisibility(android.view.View.VISIBLE);
                                b2.apply(views[j]);
                            } else {
                                views[i - 1].setVisibility(android.view.View.GONE);
                            }
                        }
                    }
                    // Runs after the loop and replaces the title set earlier for code 7; that code
                    // also hides the whole button bar, while every other code shows it.
                    if (code == 7) {
                        titleView.setText(getString(R.string.usage_history_system_version_too_low_title));
                        buttonBar.setVisibility(android.view.View.GONE);
                    } else {
                        buttonBar.setVisibility(android.view.View.VISIBLE);
                    }
                    return;
                }
            }
        } else {
            th.printStackTrace();
            ErrorReporter.report(th);

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            // The dialog is skipped once the activity's state is saved, because showing a
            // DialogFragment commits a fragment transaction, which throws after the state is
            // saved; the error has already been reported above.
            if (!fragmentManager.isStateSaved()) {
                Bundle args = new Bundle();
                // The dialog gets the throwable itself, a flag set to show its send option and a
                // null message.
                args.putSerializable("throwable", th);
                args.putBoolean("show_send", true);
                args.putString("message", null);

                ErrorDialogFragment dialog = new ErrorDialogFragment();
                dialog.setArguments(args);
                dialog.show(fragmentManager, ErrorDialogFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Inflates the loading panel if needed, shows it over hidden error and mode panels, and sets
     * the text, so exactly one of these panels stays visible.
     */
    public final void showMessage(String message) {
        getLoadingBinding().rootLayout.setVisibility(View.VISIBLE);
        hideViews();
        getLoadingBinding().textView.setText(message);
    }

    /**
     * Leaves the loading panel and the banner alone; panels that were never built are skipped, so
     * this can run before either one exists.
     */
    public final void hideViews() {
        FailedLayoutBinding failedLayoutBinding = this.failedBinding;
        View root = failedLayoutBinding != null ? failedLayoutBinding.root : null;
        if (root != null) {
            root.setVisibility(View.GONE);
        }
        ScrollViewHolder scrollViewHolder = this.workingModesBinding;
        View scrollView = scrollViewHolder != null ? scrollViewHolder.scrollView : null;
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }

    public final void hideLoading() {
        ItemViewHolder itemViewHolder = this.loadingBinding;
        View linearLayout = itemViewHolder != null ? itemViewHolder.rootLayout : null;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Built on the first call and put in place of the loading stub; a layout without loading_text
     * throws a NullPointerException that names that ID.
     */
    public final ItemViewHolder getLoadingBinding() {
        if (this.loadingBinding == null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.loading, null, false);

            TextView textView = (TextView) ViewUtils.findView(view, R.id.loading_text);
            if (textView != null) {
                LinearLayout root = (LinearLayout) view;
                loadingBinding = new ItemViewHolder(root, textView);
                MainLayoutBinding binding = this.stubs;

                replaceView(binding.loadingLayoutStub, root);
            } else {
                String resourceName = view.getResources().getResourceName(R.id.loading_text);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        }
        return this.loadingBinding;
    }

    /**
     * Implemented by the binders that showError puts in its slots; apply receives the button that
     * the binder should set up.
     */
    public interface TextViewUpdater {
        void apply(TextView view);
    }
}
