/*
 * Runs the backup and restore screen: it binds to BackupRestoreService, builds three action rows
 * and a system-components switch, and mirrors the service's work in one loading panel. Picker
 * results arrive in onActivityResult, which puts the service in the foreground and launches a
 * create or open coroutine on it with the chosen document. The service reports back through the
 * three Listener methods. Each reads one notifier from the service and, by a fixed order of
 * checks, shows counted or indeterminate progress, an error dialog or the preview dialog. A null
 * service field counts as idle everywhere.
 */
package rikka.appops.backup;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import rikka.appops.AppGlobals;
import rikka.appops.AppOpsActivity;
import rikka.appops.BackupException;
import rikka.appops.BackupViewModel;
import rikka.appops.BaseDialogFragment;
import rikka.appops.BaseFragment;
import rikka.appops.BindingClickListener;
import rikka.appops.ViewModelLazy;
import rikka.appops.ClickListener;
import rikka.appops.DocsUiSettingsListener;
import rikka.appops.LoadingBinding;
import rikka.appops.Prefs;
import rikka.appops.ProgressDialogFragment;
import rikka.appops.R;
import rikka.appops.RestoreLayoutBinding;
import rikka.appops.RootViewHolder;
import rikka.appops.SystemButtonBinding;
import rikka.appops.ViewBinding;

/**
 * Adds itself to the service's listeners list so the service can call the three state methods, and
 * leaves that list in onDestroyView, since those methods write into the view binding.
 */
public final class BackupRestoreFragment extends BaseFragment implements BackupRestoreService.Listener {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every method here checks it
     * for null before use, and a null service is treated as having no work running.
     */
    public BackupRestoreService service;
    /**
     * Assembled by hand in onCreateView; setControlsState and the state callbacks dereference it
     * without a check, so they rely on onCreateView having run.
     */
    public RestoreLayoutBinding binding;
    public final Lazy<BackupViewModel> viewModel$delegate;
    /**
     * Slots 0, 1 and 2 hold the create, restore and open rows in that order; the system switch row
     * is not stored here, so setControlsState never disables it.
     */
    public final ViewBinding[] buttons = new ViewBinding[3];
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Reaching the service object through LocalBinder works because binding to a service
            // in the same process hands back the binder object the service itself created.
            BackupRestoreFragment.this.service = ((BackupRestoreService.LocalBinder) binder).service;
            BackupRestoreService backupRestoreService = BackupRestoreFragment.this.service;
            if (backupRestoreService != null) {
                // Joins the listener list before refreshing, so changes reported after this point
                // reach the fragment; onBackupStateChanged then shows any backup already in
                // progress or re-enables the rows.
                backupRestoreService.listeners.add(BackupRestoreFragment.this);
                BackupRestoreFragment.this.onBackupStateChanged();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // After an unexpected disconnect every row is disabled and the loading panel hidden
            // until a new connection arrives.
            BackupRestoreFragment.this.service = null;
            BackupRestoreFragment.this.setControlsState(false, false);
        }
    };

    /**
     * Inflates one row into binding.container, attaching it at once, then looks up its four
     * children; root tracks the id being searched so the exception names the first one missing.
     * The note view is made visible only when showNote is set and AppGlobals.isEnabled() returns
     * false; otherwise it keeps its layout visibility.
     */
    public static final RootViewHolder createButton(LayoutInflater inflater, BackupRestoreFragment fragment, String str, Spanned spanned, Drawable drawable, boolean showNote) {
        ViewGroup container = fragment.binding.container;
        View inflate = inflater.inflate(R.layout.backup_restore_button, container, false);
        container.addView(inflate);
        int root = android.R.id.icon;
        ImageView iconView = inflate.findViewById(android.R.id.icon);
        if (iconView != null) {
            root = android.R.id.summary;
            TextView summaryView = inflate.findViewById(android.R.id.summary);
            if (summaryView != null) {
                root = android.R.id.text1;
                TextView text1View = inflate.findViewById(android.R.id.text1);
                if (text1View != null) {
                    root = android.R.id.title;
                    TextView titleView = inflate.findViewById(android.R.id.title);
                    if (titleView != null) {
                        RootViewHolder holder = new RootViewHolder((LinearLayout) inflate, iconView, summaryView, text1View, titleView);
                        titleView.setText(str);
                        summaryView.setText(spanned);
                        iconView.setImageDrawable(drawable);
                        if (showNote && !AppGlobals.isEnabled()) {
                            text1View.setVisibility(View.VISIBLE);
                        }
                        return holder;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(root)));
    }

    /**
     * The view model is built by DefaultStateFactory on first access and kept in the store that
     * ViewModelStoreProvider resolves (the activity's, so the preview dialogs share it).
     */
    public BackupRestoreFragment() {
        viewModel$delegate = new ViewModelLazy<>(new ViewModelStoreProvider(new FragmentOwnerProvider(this)), DefaultStateFactory.INSTANCE, BackupViewModel.class);
    }

    /**
     * Binding is asynchronous, so the rows start disabled with the loading panel hidden and stay
     * that way until a service callback reports an idle or finished state.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = view.getContext();
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if needed; the
        // connection callback comes later on the main thread, so service is usually still null a
        // few lines below.
        context.bindService(new Intent(context, BackupRestoreService.class), serviceConnection, 1);
        // The three rows share ClickListener and are told apart only by the number passed with
        // this fragment.
        buttons[0].getRoot().setOnClickListener(new ClickListener(2, this));
        buttons[1].getRoot().setOnClickListener(new ClickListener(3, this));
        buttons[2].getRoot().setOnClickListener(new ClickListener(5, this));
        setControlsState(false, false);
        BackupRestoreService backupRestoreService = service;
        // service can still hold the object from an earlier view, because unbinding in
        // onDestroyView does not clear the field; it is re-registered and refreshed here.
        if (backupRestoreService != null) {
            backupRestoreService.listeners.add(this);
            onBackupStateChanged();
        }
        ((AppOpsActivity) requireActivity()).getViewModel().getUiState().observe(getViewLifecycleOwner(), new ObserverWrapper(new ProgressVisibilityHandler(this)));
    }

    /**
     * Handles a picker result naming a backup to open: on a cancelled result, no document or no
     * service it only re-enables the rows. Otherwise overwrite is stored on the progress notifier
     * before launching, because onOpenStateChanged later copies that flag into the view model
     * together with the parsed backup.
     */
    public final void handleCreateResult(int resultCode, Uri uri, boolean overwrite) {
        if (resultCode != Activity.RESULT_OK || uri == null || service == null) {
            setControlsState(true, false);
            return;
        }
        service.progressNotifier.overwrite = overwrite;
        BackupRestoreService service = this.service;
        // The service goes foreground with notification id 1, stamped with the current time,
        // before the work starts, so it can keep running the coroutine while this fragment is
        // gone.
        service.startForeground(1, service.notificationBuilder.getValue()
            .setWhen(System.currentTimeMillis())
            .build());
        // The coroutine runs in the service's own scope, so its lifetime follows the service
        // rather than this fragment; the lambda ignores its scope argument.
        BuildersKt.launch(service, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (scope, continuation) -> OpenBackupCoroutineKt.openBackupCoroutine(service, uri, continuation));
    }

    /**
     * Turns a failure into one message dialog with only an OK button. BackupException codes 1 to 5
     * map to specific strings and any other code to the bug report title. Other errors go to the
     * host activity unless their message carries the storage-access marker.
     */
    public final void showError(Throwable th) {
        CharSequence format;
        if (th instanceof BackupException) {
            int errorCode = ((BackupException) th).code;
            format = switch (errorCode) {
                // The string pieces are joined into one HTML snippet and parsed in legacy mode,
                // which turns the paragraph break, bold tag and anchor into styled spans.
                case 1 -> HtmlCompat.fromHtml(getString(R.string.backup_error_not_backup) + "<p>" + getString(R.string.backup_error_legacy_backup, "v5.0.0") + " <b><a href=\"appops-client://help/system_behaviors\">" + getString(R.string.button_learn_more) + "</a></b>", HtmlCompat.FROM_HTML_MODE_LEGACY);
                case 2 -> getString(R.string.backup_error_newer_version);
                case 3 -> getString(R.string.backup_error_broken);
                case 4 -> getString(R.string.backup_error_open_output);
                case 5 -> getString(R.string.backup_error_open_input);
                default -> getString(R.string.bug_report_dialog_title);
            };
        } else if (th instanceof IOException) {
            format = getString(R.string.backup_error_io_exception);
        } else if (th instanceof OutOfMemoryError) {
            format = "This backup may contains broken data.\n\nThis is because the system returned incorrect data. Backups created after v5.1.3 should have no problem. Unfortunately, existing backups cannot be fixed.";
        } else {
            String message = th.getMessage();
            // An error whose message lacks the marker goes to the activity's own error handling,
            // and the loading panel is hidden because this method shows no dialog for it.
            if (!(message != null && message.contains(" has no access to "))) {
                AppOpsActivity appOpsActivity = getHostActivity();
                if (appOpsActivity != null) {
                    appOpsActivity.showError(th);
                }
                // Touches the loading panel only while a view exists, since binding is still held
                // after the view is destroyed.
                View view = getView() != null ? binding.loading.root : null;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                return;
            }
            String message2 = th.getMessage();
            if (message2 != null) {
                // Keeps the text before the marker as the name shown in the dialog; for "pkg has
                // no access to /a" index is 3 and message2 becomes "pkg".
                int index = message2.indexOf(" has no access to ");
                if (index != -1) {
                    message2 = message2.substring(0, index);
                }
            } else {
                message2 = null;
            }
            format = "Please grant storage permissions (including \"Allow access to manage all files\" if there is) to " + message2 + " and try again.\n\nThis is yet another \"OEM breaks Android APIs issue\" at least happens on Samsung devices.";
        }
        BaseDialogFragment.DialogItem dialogItem = new BaseDialogFragment.DialogItem();
        dialogItem.message = format;
        dialogItem.positiveText = getString(android.R.string.ok);
        dialogItem.negativeText = null;
        // Shown through the parent fragment manager, the same one that hosts the preview dialog
        // from onOpenStateChanged.
        dialogItem.build().show(getParentFragmentManager());
    }

    /**
     * Starts a picker for a result. If starting throws for any reason, for example because no app
     * handles the intent, it shows a dialog instead of failing, whose neutral button is handled by
     * DocsUiSettingsListener.
     */
    public final void launchFilePicker(Intent intent, int requestCode) {
        Context requireContext = requireContext();
        boolean launched;
        try {
            startActivityForResult(intent, requestCode);
            launched = true;
        } catch (Throwable unused) {
            launched = false;
        }
        if (!launched) {
            MaterialAlertDialogBuilder materialAlertDialogBuilderCompat = new MaterialAlertDialogBuilder(requireContext);
            materialAlertDialogBuilderCompat.setTitle(R.string.no_files_app_dialog_title);
            materialAlertDialogBuilderCompat.setMessage(R.string.no_files_app_dialog_message);
            materialAlertDialogBuilderCompat.setNeutralButton(R.string.no_files_app_dialog_open_settings, new DocsUiSettingsListener(this, requireContext));
            materialAlertDialogBuilderCompat.setPositiveButton(android.R.string.ok, null);
            materialAlertDialogBuilderCompat.show();
        }
    }

    /**
     * enabled applies only to the three action rows, skipping slots not filled yet. isLoading
     * switches the loading panel between VISIBLE and GONE. Each branch of the state callbacks
     * calls this once with its pair of flags.
     */
    public final void setControlsState(boolean enabled, boolean isLoading) {
        for (ViewBinding viewBinding : buttons) {
            View root = viewBinding != null ? viewBinding.getRoot() : null;
            if (root != null) {
                root.setEnabled(enabled);
            }
        }
        View loading = binding.loading.root;
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onOpenStateChanged() {
        BackupRestoreService backupRestoreService = service;
        BackupRestoreService.ProgressNotifier progressNotifier = backupRestoreService != null ? backupRestoreService.progressNotifier : null;
        if (progressNotifier != null && progressNotifier.backup != null) {
            setControlsState(true, false);
            // Clearing the subtitle matters beyond this panel, because the backup and restore
            // callbacks only set their subtitle when it is empty.
            binding.loading.progressBar.setIndeterminate(true);
            binding.loading.subtitleView.setText(null);
            binding.loading.titleView.setText(null);
            Lazy<BackupViewModel> lazy = viewModel$delegate;
            // Set before the dialog is shown, so ProgressDialogFragment can find them in the same
            // activity-scoped view model.
            lazy.getValue().backup = progressNotifier.backup;
            lazy.getValue().overwrite = progressNotifier.overwrite;
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getParentFragmentManager(), null);
            return;
        }
        if (progressNotifier != null && progressNotifier.error != null) {
            setControlsState(true, false);
            showError(progressNotifier.error);
            return;
        }
        if (progressNotifier != null && progressNotifier.parsing) {
            // Parsing and reading both disable the rows and show an indeterminate bar; only the
            // subtitle text differs.
            setControlsState(false, true);
            binding.loading.progressBar.setIndeterminate(true);
            binding.loading.subtitleView.setText(getString(R.string.backup_parsing_backup));
            binding.loading.titleView.setText(null);
            return;
        }
        if (progressNotifier != null && progressNotifier.reading) {
            setControlsState(false, true);
            binding.loading.progressBar.setIndeterminate(true);
            binding.loading.subtitleView.setText(getString(R.string.backup_reading_file));
            binding.loading.titleView.setText(null);
            return;
        }
        setControlsState(true, false);
    }

    /**
     * Builds the view binding by hand: each required view is looked up in turn, and an id variable
     * tracks the current one, so a missing view throws NullPointerException naming it. Rows are
     * added to the container in the order create, system switch, restore, open.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context requireContext = requireContext();
        View inflate = inflater.inflate(R.layout.backup_restore_layout, container, false);
        int content = android.R.id.content;
        LinearLayout contentLayout = inflate.findViewById(android.R.id.content);
        if (contentLayout != null) {
            content = R.id.progress_layout;
            View progressLayout = inflate.findViewById(R.id.progress_layout);
            if (progressLayout != null) {
                int progress = android.R.id.progress;
                ProgressBar progressBar = progressLayout.findViewById(android.R.id.progress);
                if (progressBar != null) {
                    TextView summaryView = progressLayout.findViewById(android.R.id.summary);
                    if (summaryView != null) {
                        TextView titleView = progressLayout.findViewById(android.R.id.title);
                        if (titleView != null) {
                            LoadingBinding loadingBinding = new LoadingBinding((LinearLayout) progressLayout, progressBar, summaryView, titleView);
                            // binding is assigned before any createButton call, because
                            // createButton adds each row to binding.container.
                            binding = new RestoreLayoutBinding((ScrollView) inflate, contentLayout, loadingBinding);
                            RootViewHolder createBackupButton = createButton(inflater, this, getString(R.string.backup_create_backup), HtmlCompat.fromHtml(getString(R.string.backup_create_backup_summary), HtmlCompat.FROM_HTML_MODE_LEGACY), requireContext.getDrawable(R.drawable.ic_outline_file_24), false);
                            buttons[0] = createBackupButton;
                            CharSequence summary2 = HtmlCompat.fromHtml(getString(R.string.backup_include_system_components_summary), HtmlCompat.FROM_HTML_MODE_LEGACY);
                            ViewGroup container2 = binding.container;
                            View inflate2 = inflater.inflate(R.layout.backup_restore_allow_system_button, container2, false);
                            container2.addView(inflate2);
                            int button1 = android.R.id.button1;
                            SwitchMaterial materialSwitch = inflate2.findViewById(android.R.id.button1);
                            if (materialSwitch != null) {
                                button1 = android.R.id.icon;
                                ImageView imageView = inflate2.findViewById(android.R.id.icon);
                                if (imageView != null) {
                                    button1 = android.R.id.summary;
                                    TextView textView = inflate2.findViewById(android.R.id.summary);
                                    if (textView != null) {
                                        LinearLayout systemLayout = (LinearLayout) inflate2;
                                        SystemButtonBinding systemButtonBinding = new SystemButtonBinding(systemLayout, materialSwitch, textView);
                                        textView.setText(summary2);
                                        // The switch starts from the stored backup_include_system
                                        // preference, false when never set; its row's click
                                        // listener gets the switch binding.
                                        materialSwitch.setChecked(Prefs.getPreferences().getBoolean("backup_include_system", false));
                                        systemLayout.setOnClickListener(new BindingClickListener(1, systemButtonBinding));
                                        // Only the restore row passes showNote as true, so it is
                                        // the only row that can show the extra note.
                                        buttons[1] = createButton(inflater, this, getString(R.string.backup_restore_backup), HtmlCompat.fromHtml(getString(R.string.backup_restore_backup_summary), HtmlCompat.FROM_HTML_MODE_LEGACY), requireContext.getDrawable(R.drawable.ic_outline_backup_restore_24), true);
                                        buttons[2] = createButton(inflater, this, getString(R.string.backup_open_backup), HtmlCompat.fromHtml(getString(R.string.backup_open_backup_summary), HtmlCompat.FROM_HTML_MODE_LEGACY), requireContext.getDrawable(R.drawable.ic_outline_folder_open_24), false);
                                        return binding.root;
                                    }
                                }
                            }
                            throw new NullPointerException("Missing required view with ID: ".concat(inflate2.getResources().getResourceName(button1)));
                        }
                        progress = android.R.id.title;
                    } else {
                        progress = android.R.id.summary;
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(progressLayout.getResources().getResourceName(progress)));
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(content)));
    }

    /**
     * Mirrors restore progress from resultNotifier, checking finished, then error, then a total
     * other than -1; a total of -1 falls through to idle. On finish the panel is hidden but its
     * bar and title still get the final count; for current 7 and total 7 the bar is full and
     * progress_format is filled with 7 and 7.
     */
    @Override
    public final void onRestoreStateChanged() {
        BackupRestoreService.ResultNotifier resultNotifier;
        BackupRestoreService backupRestoreService = service;
        if (backupRestoreService == null) {
            resultNotifier = null;
        } else {
            resultNotifier = backupRestoreService.resultNotifier;
        }
        if (resultNotifier != null && resultNotifier.finished) {
            setControlsState(true, false);
            binding.loading.progressBar.setMax(resultNotifier.total);
            binding.loading.progressBar.setProgress(resultNotifier.current);
            binding.loading.progressBar.setIndeterminate(false);
            binding.loading.subtitleView.setText(null);
            binding.loading.titleView.setText(getString(R.string.progress_format, resultNotifier.current, resultNotifier.total));
            return;
        }
        if (resultNotifier != null && resultNotifier.error != null) {
            setControlsState(true, false);
            showError(resultNotifier.error);
            return;
        }
        if (resultNotifier != null && resultNotifier.total != -1) {
            setControlsState(false, true);
            // The subtitle is filled only when blank, so text already there is kept across
            // progress updates.
            if (binding.loading.subtitleView.getText() == null || binding.loading.subtitleView.getText().length() == 0) {
                binding.loading.subtitleView.setText(R.string.backup_restoring_backup);
            }
            if (resultNotifier.total == -1) {
                binding.loading.progressBar.setIndeterminate(true);
                binding.loading.titleView.setText(null);
                return;
            }
            // Max is set before progress because ProgressBar clamps progress to its current max;
            // for current 3 and total 10 the bar shows 3 of 10 and progress_format is filled with
            // 3 and 10.
            binding.loading.progressBar.setMax(resultNotifier.total);
            binding.loading.progressBar.setProgress(resultNotifier.current);
            binding.loading.progressBar.setIndeterminate(false);
            binding.loading.titleView.setText(getString(R.string.progress_format, resultNotifier.current, resultNotifier.total));
            return;
        }
        setControlsState(true, false);
    }

    /**
     * Same pattern as onRestoreStateChanged over statusNotifier, with a writing phase checked
     * after error and before the count. Writing shows an indeterminate bar with the writing
     * subtitle, and a total other than -1 shows counted progress under the creating subtitle.
     */
    @Override
    public final void onBackupStateChanged() {
        BackupRestoreService.StatusNotifier statusNotifier;
        BackupRestoreService backupRestoreService = service;
        if (backupRestoreService == null) {
            statusNotifier = null;
        } else {
            statusNotifier = backupRestoreService.statusNotifier;
        }
        if (statusNotifier != null && statusNotifier.finished) {
            setControlsState(true, false);
            binding.loading.progressBar.setMax(statusNotifier.total);
            binding.loading.progressBar.setProgress(statusNotifier.current);
            binding.loading.progressBar.setIndeterminate(false);
            binding.loading.subtitleView.setText(null);
            binding.loading.titleView.setText(getString(R.string.progress_format, statusNotifier.current, statusNotifier.total));
            return;
        }
        if (statusNotifier != null && statusNotifier.error != null) {
            setControlsState(true, false);
            showError(statusNotifier.error);
            return;
        }
        if (statusNotifier != null && statusNotifier.writing) {
            setControlsState(false, true);
            // Because the counted branch below only fills a blank subtitle, text set here stays if
            // counted updates follow.
            binding.loading.subtitleView.setText(R.string.backup_writing_file);
            binding.loading.progressBar.setIndeterminate(true);
            binding.loading.titleView.setText(null);
            return;
        }
        if (statusNotifier != null && statusNotifier.total != -1) {
            setControlsState(false, true);
            if (binding.loading.subtitleView.getText() == null || binding.loading.subtitleView.getText().length() == 0) {
                binding.loading.subtitleView.setText(R.string.backup_creating_backup);
            }
            if (statusNotifier.total == -1) {
                binding.loading.progressBar.setIndeterminate(true);
                binding.loading.titleView.setText(null);
                return;
            }
            binding.loading.progressBar.setMax(statusNotifier.total);
            binding.loading.progressBar.setProgress(statusNotifier.current);
            binding.loading.progressBar.setIndeterminate(false);
            binding.loading.titleView.setText(getString(R.string.progress_format, statusNotifier.current, statusNotifier.total));
            return;
        }
        setControlsState(true, false);
    }

    @Override
    public final void onDestroyView() {
        // Leaves the listener list before unbinding, because the state callbacks write into views
        // that are being destroyed; the service field itself is kept.
        super.onDestroyView();
        BackupRestoreService backupRestoreService = service;
        if (backupRestoreService != null) {
            backupRestoreService.listeners.remove(this);
        }
        setControlsState(false, false);
        requireContext().unbindService(serviceConnection);
    }

    /**
     * Request code 10001 carries the document chosen for a new backup. 10002 and 10003 carry a
     * backup to open and differ only in the overwrite flag, false then true. Other codes go to the
     * superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        if (data != null) {
            uri = data.getData();
        } else {
            uri = null;
        }
        switch (requestCode) {
            case 10001:
                // On a cancelled result, no document or no service, the rows are re-enabled and
                // any returned document is deleted, since no backup will be written into it.
                if (resultCode != Activity.RESULT_OK || uri == null || service == null) {
                    setControlsState(true, false);
                    if (uri != null) {
                        ContentResolver contentResolver = requireContext().getContentResolver();
                        try {
                            contentResolver.delete(uri, null, null);
                        } catch (Throwable unused) {
                            // The unused document may already be gone
                        }
                    }
                    return;
                }
                BackupRestoreService service = this.service;
                // Same foreground start as handleCreateResult, then createBackupCoroutine runs in
                // the service's scope with the chosen document.
                service.startForeground(1, service.notificationBuilder.getValue()
                    .setWhen(System.currentTimeMillis())
                    .build()
                );
                BuildersKt.launch(service, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> CreateBackupCoroutineKt.createBackupCoroutine(service, uri, continuation));
                return;
            case 10002:
                handleCreateResult(resultCode, uri, false);
                return;
            case 10003:
                handleCreateResult(resultCode, uri, true);
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }
}
