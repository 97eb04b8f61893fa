/*
 * Collects unrelated helpers that share no state among themselves: argument checks that throw on
 * bad input, integer progression and range builders, duration formatting and long clamping, JSON
 * property unwrapping and pruning of empty objects, a reveal animation for a RecyclerView with
 * staggered item entrances, an editor hint lookup through the view parents, launching an app's
 * first launcher activity, a debug report, and a routine that walks constraint chains of bands and
 * adds their constraints to a row. Most methods read only their arguments; the debug report and
 * the logging helper also read app-wide objects. The shared instance also acts as a map factory
 * and as a SQLite open-helper factory.
 */
package rikka.appops;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint treats every method here as targeting API 21, which covers calls such as View.TRANSLATION_Z
 * and LauncherApps.getActivityList with a UserHandle; this gives no runtime guard.
 */
@TargetApi(21)
public class Preconditions implements MapFactory, SupportSQLiteOpenHelper.Factory {

    public static AppIconCache sHolder;

    /**
     * Single shared instance used for the two factory interfaces; instances hold no fields, so one
     * is enough.
     */
    public static final Preconditions INSTANCE = new Preconditions();

    public static final String[] INTERPOLATOR_NAMES = {"standard", "accelerate", "decelerate", "linear"};

    /**
     * Zero passes; only negative values throw, with no message.
     */
    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Plays three things at once: the target's bounds grow from startRect to a rectangle centered
     * on (centerX, centerY); the list's translationZ goes from -elevation to 0; and each attached
     * child fades in and slides into place, later the farther it is from the anchor. The duration
     * follows the reveal radius, the larger of the two half-extents divided by 4096 seconds: 880
     * gives 214 ms, 400 gives 97 ms, raised to 150, and 2000 gives 488 ms, cut to 300.
     */
    public static void startRevealAnimation(AnimatorHost host, RecyclerView recyclerView, int width, int height,
            int centerX, int centerY, Rect startRect, int itemHeight, int elevation, int anchorPosition) {
        // The BOUNDS property below is animated on this wrapper, not on the RecyclerView itself.
        RevealTarget target = new RevealTarget(host, recyclerView);
        Rect[] rectArr = new Rect[2];
        rectArr[0] = startRect;
        Rect[] rectArr2 = new Rect[2];
        // Distance to the farther horizontal edge, so the end rectangle reaches both sides; max2
        // does the same vertically.
        int max = Math.max(centerX, width - centerX);
        int max2 = Math.max(centerY, height - centerY);
        // Centered on the touch point; with width 1080 and centerX 200, max is 880, so left is
        // -680 and right is 1080, which covers the full width.
        rectArr2[0] = new Rect(centerX - max, centerY - max2, centerX + max, centerY + max2);
        rectArr2[1] = new Rect(0, 0, width, height);
        // The value array holds the start and end rectangles in that order, as
        // ObjectAnimator.ofObject expects.
        rectArr[1] = rectArr2[0];
        Rect rect2 = rectArr2[1];
        // Scale the duration with the reveal radius, clamped to 150..300 ms
        long duration = Math.min(Math.max((long) ((float) Math.max(max, max2) / 4096 * 1000.0f), 150L), 300L);
        // The full-size rectangle rect2 is handed to the evaluator; the animated values still run
        // from startRect to the enlarged rectangle.
        Animator objectAnimatorOfObject = ObjectAnimator.ofObject(target, RevealProperties.BOUNDS, new RectEvaluator(rect2), rectArr);
        objectAnimatorOfObject.setInterpolator(new DecelerateInterpolator());
        objectAnimatorOfObject.setDuration(duration);
        // The list starts below its resting elevation and rises back to zero translation.
        Animator objectAnimatorOfObject2 = ObjectAnimator.ofObject(recyclerView, View.TRANSLATION_Z, new FloatEvaluator(), Float.valueOf((float) (-elevation)), Float.valueOf(0.0f));
        objectAnimatorOfObject2.setInterpolator(new SmoothInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorOfObject, objectAnimatorOfObject2);
        // AnimatorSet.setDuration applies to every child animation, so the translationZ animation
        // also runs for the reveal's duration.
        animatorSet.setDuration(objectAnimatorOfObject.getDuration());
        animatorSet.start();
        if (recyclerView instanceof ViewGroup) {
            // Indexes count attached child views, not adapter positions, so anchorPosition is
            // compared with child indexes. With anchor 3 and itemHeight 100: child 0 has distance
            // 3, waits 90 ms and starts 20 px lower; child 5 has distance -2, waits 60 ms and
            // starts 20 px higher; child 3 starts at once with no offset.
            for (int index = 0; index < recyclerView.getChildCount(); index++) {
                int distance = anchorPosition - index;
                View childAt = recyclerView.getChildAt(index);
                long delay = (long) (30 * Math.abs(distance));
                int offset = distance == 0 ? 0 : (int) (itemHeight * 0.2) * (distance < 0 ? -1 : 1);
                // Hidden right away so the child does not show at full opacity while its start
                // delay runs.
                childAt.setAlpha(0.0f);
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(childAt, "alpha", 0.0f, 1.0f);
                objectAnimatorOfFloat.setDuration(200L);
                objectAnimatorOfFloat.setInterpolator(new AccelerateInterpolator());
                // The offset decays to 0, so every child ends at its laid-out position.
                ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(childAt, "translationY", (float) offset, 0.0f);
                objectAnimatorOfFloat2.setDuration(275L);
                objectAnimatorOfFloat2.setInterpolator(new DecelerateInterpolator());
                AnimatorSet animatorSet2 = new AnimatorSet();
                animatorSet2.playTogether(objectAnimatorOfFloat, objectAnimatorOfFloat2);
                animatorSet2.setStartDelay(delay);
                animatorSet2.start();
            }
        }
    }

    /**
     * Descending progression from `from` toward `to` with step -1.
     */
    public static final IntProgression downTo(int from, int to) {
        return new IntProgression(from, to, -1);
    }

    /**
     * Checks the key against the reserved names before it looks at the type, so a reserved-key
     * error wins over a type error. Then it unwraps the value of the supported field subclass;
     * only numbers pass through JsonUtils.normalizeNumber. A null value is rejected for every
     * type.
     */
    public static Object getPropertyValue(JsonProperty property) throws IllegalArgumentException, JSONException {
        String key = property.key;
        if (key == null) {
            throw new IllegalArgumentException("Property key cannot be null.");
        }
        // "baseType" is allowed only as a string field; any other field type with that key throws.
        if (key.equals("baseType") && !(property instanceof JsonStringField)) {
            throw new IllegalArgumentException("baseType must be a string.");
        }
        // Any key under the "baseType." prefix throws, even for string fields, with the same
        // message as above.
        if (key.startsWith("baseType.")) {
            throw new IllegalArgumentException("baseType must be a string.");
        }
        // "baseData" throws for every field type, including object fields.
        if (key.equals("baseData")) {
            throw new IllegalArgumentException("baseData must be an object.");
        }
        Object value;
        if (property instanceof JsonStringField) {
            value = ((JsonStringField) property).value;
        } else if (property instanceof JsonObjectField) {
            value = ((JsonObjectField) property).value;
        } else if (property instanceof JsonArrayField) {
            value = ((JsonArrayField) property).value;
        } else if (property instanceof JsonNumberField) {
            value = JsonUtils.normalizeNumber(((JsonNumberField) property).value);
        } else {
            // Boolean is the last supported type; anything else throws and names its getType().
            if (!(property instanceof JsonBooleanField)) {
                throw new IllegalArgumentException("Unsupported property type: " + property.getType());
            }
            value = ((JsonBooleanField) property).value;
        }
        // Reached only after unwrapping, so for example a string field that holds null fails here
        // with its key in the message.
        if (value == null) {
            throw new IllegalArgumentException(StringFormat.format("Value of property with key '", key, "' cannot be null."));
        }
        return value;
    }

    /**
     * Fills an empty hint only when an input connection exists; an existing hint is never
     * replaced. The first TitleProvider ancestor wins, and the walk stops once the parent chain
     * reaches a non-View parent at the top of the hierarchy.
     */
    public static void applyHintText(View view, EditorInfo editorInfo, InputConnection inputConnection) {
        if (inputConnection == null || editorInfo.hintText != null) {
            return;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent instanceof TitleProvider) {
                editorInfo.hintText = ((TitleProvider) parent).getTitleText();
                return;
            }
            parent = parent.getParent();
        }
    }

    /**
     * Character.isWhitespace excludes no-break spaces such as U+00A0, while Character.isSpaceChar
     * includes them, so the union accepts both control whitespace and every Unicode space
     * separator.
     */
    public static final boolean isWhitespaceOrSpace(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    /**
     * Starts the first launcher activity listed for package str under the given user and does
     * nothing if the package has none. Any Throwable, such as a SecurityException from the
     * launcher service, is printed and swallowed, so callers get no failure signal.
     */
    public static void launchFirstActivity(LauncherApps launcherApps, String str, UserHandle userHandle) {
        try {
            List<LauncherActivityInfo> activityList = launcherApps.getActivityList(str, userHandle);
            if (activityList.isEmpty()) {
                return;
            }
            LauncherActivityInfo info = activityList.get(0);
            launcherApps.startMainActivity(info.getComponentName(), userHandle, null, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The caller's message becomes the NullPointerException's message.
     */
    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Pads str on the right to 22 characters so names line up: "start" gains 17 spaces, and longer
     * strings are kept whole. The result is logged at FINE as "<tag> <padded>: <name>";
     * Arrays.copyOf only builds the varargs array.
     */
    public static final void logTask(BackgroundTask task, LogEntry logEntry, String str) {
        String format = String.format("%-22s", Arrays.copyOf(new Object[]{str}, 1));
        LogHolder.logger.fine(logEntry.tag + " " + format + ": " + task.name);
    }

    /**
     * Builds a newline-separated report: OS version and API level, device maker and model, a fixed
     * app version line, the installer if known, the work mode, the profile status, and then
     * purchase-related identifiers. Each identifier is appended only when TextUtils.isEmpty
     * reports it as neither null nor empty. The DeviceDetails instance is used only for its
     * context; its version and device fields are read statically.
     */
    public static String buildDebugInfo(Context context) {
        DeviceDetails details = new DeviceDetails(context);
        StringBuilder sb = new StringBuilder();
        sb.append("Android Version: ");
        sb.append(DeviceDetails.androidVersion);
        sb.append(" (API ");
        sb.append(Build.VERSION.SDK_INT);
        sb.append(")\n");
        sb.append("Device: ");
        sb.append(DeviceDetails.manufacturer);
        sb.append(' ');
        sb.append(DeviceDetails.model);
        sb.append("\n");
        sb.append("App Version: 9.0.7.r1708.57e6ad70.G (1708)\n");
        Context detailsContext = details.context;
        // The installer name may be null, for example for a sideloaded install, and the line is
        // then omitted.
        String installerPackageName = detailsContext.getPackageManager().getInstallerPackageName(detailsContext.getPackageName());
        if (installerPackageName != null) {
            sb.append("Installer: ");
            sb.append(installerPackageName);
            sb.append("\n");
        }
        sb.append("Working Mode: ");
        // Only work mode 3 adds text after the label. In other modes the label stays empty and the
        // report moves straight on to the profile line, which begins with its own newline.
        if (Prefs.getWorkMode() == 3) {
            if (OsSupport.isRunning()) {
                // Stays -1 if reading the version throws, so the report still completes.
                int shizukuVersion = -1;
                try {
                    shizukuVersion = OsSupport.getVersion();
                } catch (Throwable th) {
                }
                sb.append("Shizuku V3 (");
                sb.append(shizukuVersion);
                sb.append(')');
            } else {
                sb.append("Shizuku mode (not running)");
            }
        }
        sb.append("\nWorking Profile: ");
        try {
            // More than one profile for this user counts as "yes". Any failure, including a
            // missing service, is reported and shown as "unknown" rather than aborting the report.
            if (context.getSystemService(UserManager.class).getUserProfiles().size() > 1) {
                sb.append("yes");
            } else {
                sb.append("no");
            }
        } catch (Throwable th2) {
            ErrorReporter.report(th2);
            sb.append("unknown");
        }
        sb.append(" (current: ");
        // The current process's user handle is shown through its hashCode.
        sb.append(android.os.Process.myUserHandle().hashCode());
        sb.append(")\n");
        String str = AppGlobals.billingManager.getToken();
        if (!TextUtils.isEmpty(str)) {
            sb.append("Google token: ");
            sb.append(str);
            sb.append("\n");
        }
        String orderId = AppGlobals.alipayOrderId.getValue();
        if (!TextUtils.isEmpty(orderId)) {
            sb.append("Alipay order id: ");
            sb.append(orderId);
            sb.append("\n");
        }
        String redeemCode = AppGlobals.redeemCode.getValue();
        if (!TextUtils.isEmpty(redeemCode)) {
            sb.append("Redeem code: ");
            sb.append(redeemCode);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * The message comes first and the condition second; the message is used only when the
     * condition is false.
     */
    public static void checkArgument(String str, boolean z) {
        if (!z) {
            throw new IllegalArgumentException(str);
        }
    }

    /**
     * Same as checkArgument but throws without a message.
     */
    public static void checkFlag(boolean z) {
        if (!z) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Identical characters match even when ignoreCase is false. Otherwise it compares the
     * upper-case forms, then the lower case of those forms. The second step catches pairs whose
     * upper cases differ but whose lower cases agree, such as the ohm sign and Greek capital
     * omega, which both lower to small omega.
     */
    public static final boolean charsEqualIgnoreCase(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperCase = Character.toUpperCase(first);
        char upperCase2 = Character.toUpperCase(second);
        return upperCase == upperCase2 || Character.toLowerCase(upperCase) == Character.toLowerCase(upperCase2);
    }

    // Links the bands of every chain in the given orientation and adds the chain's constraints to the row.
    public static void layoutBands(Layout layout, Row row, int orientation) {
        int offset;
        int chainCount;
        Chain[] chains;
        // Each band's cells come in begin/end pairs per orientation: orientation 0 uses cells 0
        // and 1 with the row chains, and any other value uses cells 2 and 3 with the column
        // chains.
        if (orientation == 0) {
            chainCount = layout.rowCount;
            chains = layout.rowChains;
            offset = 0;
        } else {
            chainCount = layout.columnCount;
            chains = layout.columnChains;
            offset = 2;
        }
        for (int chainIndex = 0; chainIndex < chainCount; chainIndex++) {
            Chain chain = chains[chainIndex];
            // The first pass over a chain collects its cached metadata. done is set afterwards, so
            // later calls skip the walk and reuse end, left, right, mid, weight and the weighted
            // list, and count and hits are not incremented twice.
            boolean defined = chain.done;
            Band head = chain.head;
            if (!defined) {
                // The walk indexes its arrays and anchor pair by the chain's own index rather than
                // by the orientation argument.
                int chainOrientation = chain.index;
                int anchorIndex = chainOrientation * 2;
                Band current = head;
                Band previous = current;
                boolean reachedEnd = false;
                while (!reachedEnd) {
                    // count includes every band, kind 8 ones too, while hits counts only match
                    // bands. The two are compared later to decide whether all bands match.
                    chain.count++;
                    // Links are cleared before they are rebuilt, so a band removed from the chain
                    // keeps no stale pointer.
                    current.nextBands[chainOrientation] = null;
                    current.nextWeightedBands[chainOrientation] = null;
                    int kind = current.kind;
                    Cell[] cells = current.cells;
                    // Kind 8 bands are passed over for this bookkeeping: they never become left or
                    // right, never count as hits and never add weight.
                    if (kind != 8) {
                        current.clearAt(chainOrientation);
                        cells[anchorIndex].getSize();
                        int nextIndex = anchorIndex + 1;
                        cells[nextIndex].getSize();
                        cells[anchorIndex].getSize();
                        cells[nextIndex].getSize();
                        // left ends as the first band not of kind 8, and right as the last.
                        if (chain.left == null) {
                            chain.left = current;
                        }
                        chain.right = current;
                        int bandType = current.bandTypes[chainOrientation];
                        // A hit needs band type 3 in state 0, 2 or 3, and only positive weights
                        // add to the total. States 0 and 3 also join chain.bands and set the sign
                        // flags: a negative weight sets hasNegative, and 0 or more sets
                        // hasPositive.
                        if (bandType == 3) {
                            int state = current.states[chainOrientation];
                            if (state == 0 || state == 3 || state == 2) {
                                chain.hits++;
                                float weight = current.weights[chainOrientation];
                                if (weight > 0.0f) {
                                    chain.weight += weight;
                                }
                                if (current.kind != 8 && bandType == 3 && (state == 0 || state == 3)) {
                                    if (weight < 0.0f) {
                                        chain.hasNegative = true;
                                    } else {
                                        chain.hasPositive = true;
                                    }
                                    if (chain.bands == null) {
                                        chain.bands = new ArrayList<>();
                                    }
                                    chain.bands.add(current);
                                }
                                if (chain.first == null) {
                                    chain.first = current;
                                }
                                // Hits are threaded in order through nextWeightedBands, from
                                // chain.first to chain.last.
                                Band lastWeighted = chain.last;
                                if (lastWeighted != null) {
                                    lastWeighted.nextWeightedBands[chainOrientation] = current;
                                }
                                chain.last = current;
                            }
                        }
                    }
                    // previous equals current only on the first step, which keeps the head from
                    // linking to itself.
                    if (previous != current) {
                        previous.nextBands[chainOrientation] = current;
                    }
                    // The chain continues only through a mutual link: current's end partner must
                    // belong to band B, and B's begin partner must point back into current. A
                    // one-way connection ends the chain here.
                    Cell endTarget = cells[anchorIndex + 1].partner;
                    Band next;
                    if (endTarget != null) {
                        next = endTarget.band;
                        Cell backTarget = next.cells[anchorIndex].partner;
                        if (backTarget == null || backTarget.band != current) {
                            next = null;
                        }
                    } else {
                        next = null;
                    }
                    // At the end, current stays on the final band, so after the loop current is
                    // the chain's last band.
                    if (next == null) {
                        next = current;
                        reachedEnd = true;
                    }
                    previous = current;
                    current = next;
                }
                Band visibleStart = chain.left;
                if (visibleStart != null) {
                    visibleStart.cells[anchorIndex].getSize();
                }
                Band visibleEnd = chain.right;
                if (visibleEnd != null) {
                    anchorIndex++;
                    visibleEnd.cells[anchorIndex].getSize();
                }
                // The final band reached becomes chain.end.
                chain.end = current;
                // For a chain with index 0 marked rtl, the band whose style and bias are read is
                // the last band; otherwise it is the head.
                if (chainOrientation == 0 && chain.rtl) {
                    chain.mid = current;
                } else {
                    chain.mid = head;
                }
                // mixed holds only when weighted bands of both signs were seen.
                chain.mixed = chain.hasPositive && chain.hasNegative;
            }
            chain.done = true;
            Band last = chain.end;
            Band firstVisible = chain.left;
            Band lastVisible = chain.right;
            Band chainHead = chain.mid;
            float totalWeight = chain.weight;
            // Band type 2 on the layout in this orientation turns on the extra wrap-content
            // equalities below.
            boolean isWrapContent = layout.bandTypes[orientation] == 2;
            int chainStyle;
            if (orientation == 0) {
                chainStyle = chainHead.horizontalChainStyle;
            } else {
                chainStyle = chainHead.verticalChainStyle;
            }
            // Chain style 0, 1 and 2 pick spread, spread-inside and packed; any other style gets
            // only the connection, wrap and weight constraints.
            boolean spread = chainStyle == 0;
            boolean spreadInside = chainStyle == 1;
            boolean packed = chainStyle == 2;
            Band widget = head;
            boolean chainEnd = false;
            Cell[] layoutCells;
            // Second walk from the head, again following only mutual links, that ties each band's
            // begin cell to its partner.
            while (true) {
                layoutCells = layout.cells;
                if (chainEnd) {
                    break;
                }
                Cell begin = widget.cells[offset];
                // Strength 1 when packed, else 4; packed bands that are neither the head nor the
                // first visible band get 5 instead.
                int strength = packed ? 1 : 4;
                int margin = begin.getSize();
                int[] bandTypes = widget.bandTypes;
                boolean matchConstraint = bandTypes[orientation] == 3 && widget.states[orientation] == 0;
                Cell beginTarget = begin.partner;
                // Every band except the head adds its partner's size to its own, so begin size 8
                // with partner size 4 gives margin 12.
                if (beginTarget != null && widget != head) {
                    margin = beginTarget.getSize() + margin;
                }
                if (packed && widget != head && widget != firstVisible) {
                    strength = 5;
                }
                Cell target = begin.partner;
                if (target != null) {
                    // The first visible band is held with strength 6 and the rest with 8. A
                    // less-or-equal row is added as well, at strength 5 for a non-packed band of
                    // type 3 in state 0 and at the chain strength otherwise.
                    if (widget == firstVisible) {
                        row.addEquality(begin.variable, target.variable, margin, 6);
                    } else {
                        row.addEquality(begin.variable, target.variable, margin, 8);
                    }
                    int targetStrength = matchConstraint && !packed ? 5 : strength;
                    row.addLessOrEqual(begin.variable, begin.partner.variable, margin, targetStrength);
                }
                Cell[] widgetCells = widget.cells;
                // In wrap mode a type-3 band not of kind 8 gets end tied to begin at margin 0,
                // strength 5, and every band's begin is tied to the layout's begin at strength 8.
                if (isWrapContent) {
                    if (widget.kind != 8 && bandTypes[orientation] == 3) {
                        row.addEquality(widgetCells[offset + 1].variable, widgetCells[offset].variable, 0, 5);
                    }
                    row.addEquality(widgetCells[offset].variable, layoutCells[offset].variable, 0, 8);
                }
                Cell endTarget = widgetCells[offset + 1].partner;
                Band next;
                if (endTarget != null) {
                    next = endTarget.band;
                    Cell backTarget = next.cells[offset].partner;
                    if (backTarget == null || backTarget.band != widget) {
                        next = null;
                    }
                } else {
                    next = null;
                }
                if (next != null) {
                    widget = next;
                } else {
                    chainEnd = true;
                }
            }
            // Closes the chain only if the last band's end has a partner. Then the last visible
            // end gets a less-or-equal row with negative margin toward a partner inside the layout
            // (strength 5 for a non-packed match band, 4 when packed), and always a
            // greater-or-equal row against the last band's end partner at strength 6.
            if (lastVisible != null) {
                Cell[] lastCells = last.cells;
                int endIndex = offset + 1;
                if (lastCells[endIndex].partner != null) {
                    Cell end = lastVisible.cells[endIndex];
                    Cell endTarget;
                    if (lastVisible.bandTypes[orientation] == 3 && lastVisible.states[orientation] == 0
                            && !packed && (endTarget = end.partner).band == layout) {
                        row.addLessOrEqual(end.variable, endTarget.variable, -end.getSize(), 5);
                    } else if (packed) {
                        Cell packedTarget = end.partner;
                        if (packedTarget.band == layout) {
                            row.addLessOrEqual(end.variable, packedTarget.variable, -end.getSize(), 4);
                        }
                    }
                    row.addGreaterOrEqual(end.variable, last.cells[endIndex].partner.variable, -end.getSize(), 6);
                }
            }
            // In wrap mode the layout's end is tied to the last band's end plus its size, at
            // strength 8.
            if (isWrapContent) {
                int endIndex = offset + 1;
                Variable layoutEnd = layoutCells[endIndex].variable;
                Cell end = last.cells[endIndex];
                row.addEquality(layoutEnd, end.variable, end.getSize(), 8);
            }
            // Weight rows are added only when at least two bands were collected, since a lone band
            // has nothing to be shared against.
            ArrayList<Band> weightedBands = chain.bands;
            if (weightedBands != null) {
                int size = weightedBands.size();
                if (size > 1) {
                    // If every collected weight is negative, each counts as 1 and the total
                    // becomes the hit count, so the bands share equally.
                    if (chain.hasNegative && !chain.mixed) {
                        totalWeight = chain.hits;
                    }
                    Band lastWeighted = null;
                    float lastWeight = 0.0f;
                    for (int weightedIndex = 0; weightedIndex < size; weightedIndex++) {
                        Band band = weightedBands.get(weightedIndex);
                        float weight = band.weights[orientation];
                        Cell[] bandCells = band.cells;
                        // In a mixed chain, negative-weight bands get only an end ≤ begin row at
                        // strength 4 and are left out of the ratio rows.
                        if (weight < 0.0f) {
                            if (chain.mixed) {
                                row.addLessOrEqual(bandCells[offset + 1].variable, bandCells[offset].variable, 0, 4);
                                continue;
                            }
                            weight = 1.0f;
                        }
                        // A zero-weight band gets an end ≤ begin row at strength 8 and never
                        // becomes lastWeighted.
                        if (weight == 0.0f) {
                            row.addLessOrEqual(bandCells[offset + 1].variable, bandCells[offset].variable, 0, 8);
                        } else {
                            if (lastWeighted != null) {
                                Cell[] lastWeightedCells = lastWeighted.cells;
                                Variable lastBegin = lastWeightedCells[offset].variable;
                                int endIndex = offset + 1;
                                Variable lastEnd = lastWeightedCells[endIndex].variable;
                                Variable begin = bandCells[offset].variable;
                                Variable end = bandCells[endIndex].variable;
                                LinearRow weightRow = row.createRow();
                                weightRow.constant = 0.0f;
                                // Each pair of consecutive nonzero-weight bands gets one row. When
                                // the weights differ and the total is nonzero, the ratio row is
                                // built; otherwise the ratio is 1.
                                if (totalWeight != 0.0f && lastWeight != weight) {
                                    if (lastWeight == 0.0f) {
                                        weightRow.terms.put(lastBegin, 1.0f);
                                        weightRow.terms.put(lastEnd, -1.0f);
                                    } else if (weight == 0.0f) {
                                        weightRow.terms.put(begin, 1.0f);
                                        weightRow.terms.put(end, -1.0f);
                                    } else {
                                        // Equals lastWeight / weight. With weights 1 and 2 and a
                                        // total of 3, the ratio is 0.5, so the terms are lastBegin
                                        // − lastEnd + 0.5·end − 0.5·begin with constant 0.
                                        float ratio = lastWeight / totalWeight / (weight / totalWeight);
                                        weightRow.terms.put(lastBegin, 1.0f);
                                        weightRow.terms.put(lastEnd, -1.0f);
                                        weightRow.terms.put(end, ratio);
                                        weightRow.terms.put(begin, -ratio);
                                    }
                                } else {
                                    // Equal weights give the same row with ratio 1, relating the
                                    // two bands' extents one to one.
                                    weightRow.terms.put(lastBegin, 1.0f);
                                    weightRow.terms.put(lastEnd, -1.0f);
                                    weightRow.terms.put(end, 1.0f);
                                    weightRow.terms.put(begin, -1.0f);
                                }
                                row.addRow(weightRow);
                            }
                            lastWeight = weight;
                            lastWeighted = band;
                        }
                    }
                }
            }
            // With a single visible band, or any packed chain, the span from the first visible
            // begin to the last visible end is placed between the head's begin partner and the
            // last band's end partner. It uses the bias of chainHead at strength 7, and only if
            // both partners exist.
            if (firstVisible != null && (firstVisible == lastVisible || packed)) {
                Cell begin = head.cells[offset];
                Cell[] lastCells = last.cells;
                int endIndex = offset + 1;
                Cell end = lastCells[endIndex];
                Cell beginTarget = begin.partner;
                Variable beginTargetVariable;
                if (beginTarget != null) {
                    beginTargetVariable = beginTarget.variable;
                } else {
                    beginTargetVariable = null;
                }
                Cell endTarget = end.partner;
                Variable endTargetVariable;
                if (endTarget != null) {
                    endTargetVariable = endTarget.variable;
                } else {
                    endTargetVariable = null;
                }
                Cell firstBegin = firstVisible.cells[offset];
                Cell lastEnd = lastVisible.cells[endIndex];
                if (beginTargetVariable != null && endTargetVariable != null) {
                    float bias = orientation == 0 ? chainHead.horizontalBias : chainHead.verticalBias;
                    int beginMargin = firstBegin.getSize();
                    int endMargin = lastEnd.getSize();
                    row.addWeightedRow(firstBegin.variable, beginTargetVariable, beginMargin, bias, endTargetVariable, lastEnd.variable, endMargin, 7);
                }
            } else if (spread && firstVisible != null) {
                int matchCount = chain.hits;
                boolean allMatch = matchCount > 0 && chain.count == matchCount;
                Band previousVisible = firstVisible;
                Band nextVisible;
                for (Band band = previousVisible; band != null; band = nextVisible) {
                    // Empty-bodied loop that skips bands of kind 8 to find the next visible band.
                    for (nextVisible = band.nextBands[orientation]; nextVisible != null && nextVisible.kind == 8; nextVisible = nextVisible.nextBands[orientation]) {
                    }
                    if (nextVisible != null || band == lastVisible) {
                        Cell[] bandCells = band.cells;
                        Cell begin = bandCells[offset];
                        Variable beginVariable = begin.variable;
                        Cell beginTarget = begin.partner;
                        Variable beginTargetVariable;
                        if (beginTarget != null) {
                            beginTargetVariable = beginTarget.variable;
                        } else {
                            beginTargetVariable = null;
                        }
                        if (previousVisible != band) {
                            beginTargetVariable = previousVisible.cells[offset + 1].variable;
                        } else if (band == firstVisible && previousVisible == band) {
                            Cell headTarget = head.cells[offset].partner;
                            if (headTarget != null) {
                                beginTargetVariable = headTarget.variable;
                            } else {
                                beginTargetVariable = null;
                            }
                        }
                        int beginMargin = begin.getSize();
                        int endIndex = offset + 1;
                        int endMargin = bandCells[endIndex].getSize();
                        Cell endTarget;
                        Variable endTargetVariable;
                        Variable endVariable;
                        if (nextVisible != null) {
                            endTarget = nextVisible.cells[offset];
                            endTargetVariable = endTarget.variable;
                            endVariable = bandCells[endIndex].variable;
                        } else {
                            endTarget = last.cells[endIndex].partner;
                            if (endTarget != null) {
                                endTargetVariable = endTarget.variable;
                            } else {
                                endTargetVariable = null;
                            }
                            endVariable = bandCells[endIndex].variable;
                        }
                        if (endTarget != null) {
                            endMargin = endTarget.getSize() + endMargin;
                        }
                        if (previousVisible != null) {
                            beginMargin += previousVisible.cells[endIndex].getSize();
                        }
                        if (beginVariable != null && beginTargetVariable != null && endTargetVariable != null && endVariable != null) {
                            // Edge bands use only their own outer margin: the first visible band
                            // its begin size, and the last visible band its end size.
                            int firstMargin = band == firstVisible ? firstVisible.cells[offset].getSize() : beginMargin;
                            if (band == lastVisible) {
                                endMargin = lastVisible.cells[endIndex].getSize();
                            }
                            row.addWeightedRow(beginVariable, beginTargetVariable, firstMargin, 0.5f, endTargetVariable, endVariable, endMargin, allMatch ? 8 : 5);
                        }
                    }
                    if (band.kind == 8) {
                        band = previousVisible;
                    }
                    previousVisible = band;
                }
            } else if (spreadInside && firstVisible != null) {
                int matchCount = chain.hits;
                boolean allMatch = matchCount > 0 && chain.count == matchCount;
                Band previousVisible = firstVisible;
                Band nextVisible;
                for (Band band = previousVisible; band != null; band = nextVisible) {
                    for (nextVisible = band.nextBands[orientation]; nextVisible != null && nextVisible.kind == 8; nextVisible = nextVisible.nextBands[orientation]) {
                    }
                    // Once the next visible band is the last visible one, nextVisible is set to
                    // null. This also ends the loop, because the loop advances through
                    // nextVisible.
                    if (band != firstVisible && band != lastVisible && nextVisible != null) {
                        if (nextVisible == lastVisible) {
                            nextVisible = null;
                        }
                        Cell[] bandCells = band.cells;
                        Cell begin = bandCells[offset];
                        Variable beginVariable = begin.variable;
                        Cell[] previousCells = previousVisible.cells;
                        int endIndex = offset + 1;
                        Variable beginTargetVariable = previousCells[endIndex].variable;
                        int beginMargin = begin.getSize();
                        int endMargin = bandCells[endIndex].getSize();
                        Cell endTarget;
                        Variable endTargetVariable;
                        Variable endVariable;
                        if (nextVisible != null) {
                            endTarget = nextVisible.cells[offset];
                            endTargetVariable = endTarget.variable;
                            Cell endTargetPartner = endTarget.partner;
                            if (endTargetPartner != null) {
                                endVariable = endTargetPartner.variable;
                            } else {
                                endVariable = null;
                            }
                        } else {
                            endTarget = lastVisible.cells[offset];
                            if (endTarget != null) {
                                endTargetVariable = endTarget.variable;
                            } else {
                                endTargetVariable = null;
                            }
                            endVariable = bandCells[endIndex].variable;
                        }
                        int totalEndMargin = endTarget != null ? endTarget.getSize() + endMargin : endMargin;
                        int totalBeginMargin = previousVisible.cells[endIndex].getSize() + beginMargin;
                        int strength = allMatch ? 8 : 4;
                        if (beginVariable != null && beginTargetVariable != null && endTargetVariable != null && endVariable != null) {
                            row.addWeightedRow(beginVariable, beginTargetVariable, totalBeginMargin, 0.5f, endTargetVariable, endVariable, totalEndMargin, strength);
                        }
                    }
                    if (band.kind != 8) {
                        previousVisible = band;
                    }
                }
                // The first visible begin gets a less-or-equal row toward the head's begin partner
                // when there are several visible bands; a single visible band is centered at 0.5
                // instead, provided the end partner exists.
                Cell begin = firstVisible.cells[offset];
                Cell beginTarget = head.cells[offset].partner;
                Cell[] lastVisibleCells = lastVisible.cells;
                int endIndex = offset + 1;
                Cell end = lastVisibleCells[endIndex];
                Cell endTarget = last.cells[endIndex].partner;
                if (beginTarget != null) {
                    if (firstVisible != lastVisible) {
                        row.addLessOrEqual(begin.variable, beginTarget.variable, begin.getSize(), 5);
                    } else if (endTarget != null) {
                        row.addWeightedRow(begin.variable, beginTarget.variable, begin.getSize(), 0.5f, end.variable, endTarget.variable,
                                end.getSize(), 5);
                    }
                }
                if (endTarget != null && firstVisible != lastVisible) {
                    row.addLessOrEqual(end.variable, endTarget.variable, -end.getSize(), 5);
                }
            }
            // For spread styles with at least two visible bands, the whole visible span gets a
            // centering row at bias 0.5 and strength 5 between the outer partners.
            if ((spread || spreadInside) && firstVisible != null && firstVisible != lastVisible) {
                Cell[] firstCells = firstVisible.cells;
                Cell begin = firstCells[offset];
                Cell[] lastVisibleCells = lastVisible.cells;
                int endIndex = offset + 1;
                Cell end = lastVisibleCells[endIndex];
                Cell beginTarget = begin.partner;
                Variable beginTargetVariable;
                if (beginTarget != null) {
                    beginTargetVariable = beginTarget.variable;
                } else {
                    beginTargetVariable = null;
                }
                Cell endTarget = end.partner;
                Variable endTargetVariable;
                if (endTarget != null) {
                    endTargetVariable = endTarget.variable;
                } else {
                    endTargetVariable = null;
                }
                // If bands follow the last visible one, the end target becomes the last band's end
                // partner; when that partner is null, no row is added.
                if (last != lastVisible) {
                    Variable lastTargetVariable = null;
                    Cell lastTarget = last.cells[endIndex].partner;
                    if (lastTarget != null) {
                        lastTargetVariable = lastTarget.variable;
                    }
                    endTargetVariable = lastTargetVariable;
                }
                if (firstVisible == lastVisible) {
                    end = firstCells[endIndex];
                }
                if (beginTargetVariable != null && endTargetVariable != null) {
                    int beginMargin = begin.getSize();
                    int endMargin = lastVisible.cells[endIndex].getSize();
                    row.addWeightedRow(begin.variable, beginTargetVariable, beginMargin, 0.5f, endTargetVariable, end.variable, endMargin, 5);
                }
            }
        }
    }

    /**
     * Rounds half away from zero into µs, ms or s, choosing the unit at the rounding thresholds,
     * and right-aligns the result in six characters. 1_234_567 ns gives "  1 ms", 999_499 gives
     * "999 µs" and 999_500 gives "  1 ms". -1500 gives "-2 µs", because (−2000)/1000 truncates to
     * −2. "s " carries a trailing space to match the two-character units.
     */
    public static final String formatDuration(long nanos) {
        String str;
        if (nanos <= -999500000) {
            str = (nanos - 500000000) / 1000000000 + " s ";
        } else {
            if (-999500000 < nanos && nanos <= -999500) {
                str = (nanos - 500000) / 1000000 + " ms";
            } else {
                if (-999500 < nanos && nanos <= 0) {
                    str = (nanos - 500) / 1000 + " \u00b5s";
                } else {
                    if (0 <= nanos && nanos < 999500) {
                        str = (nanos + 500) / 1000 + " \u00b5s";
                    } else {
                        if (999500 <= nanos && nanos < 999500000) {
                            str = (nanos + 500000) / 1000000 + " ms";
                        } else {
                            str = (nanos + 500000000) / 1000000000 + " s ";
                        }
                    }
                }
            }
        }
        return String.format("%6s", Arrays.copyOf(new Object[]{str}, 1));
    }

    /**
     * Accepts values from 2 up to the last value of the range built here; anything else throws,
     * and the message prints that range.
     */
    public static final void checkRadix(int value) {
        IntProgression radix = new IntRange(2, 36);
        if (!(2 <= value && value <= radix.last)) {
            throw new IllegalArgumentException("radix " + value + " was not in valid range " + new IntRange(2, 36));
        }
    }

    /**
     * The end is exclusive, so until(0, 5) gives IntRange(0, 4). When to is Integer.MIN_VALUE, to
     * − 1 would wrap around to Integer.MAX_VALUE, so EMPTY is returned instead.
     */
    public static final IntRange until(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return IntRange.EMPTY;
        }
        return new IntRange(from, to - 1);
    }

    /**
     * Values outside ±4611686018427387903 snap to the nearer bound; for example Long.MAX_VALUE
     * returns the upper bound, and values inside the range, bounds included, come back unchanged.
     */
    public static final long clampToSafeLong(long value) {
        if (value >= -4611686018427387903L) {
            if (value > 4611686018427387903L) {
                return 4611686018427387903L;
            }
            return value;
        }
        return -4611686018427387903L;
    }

    /**
     * Depth-first: a nested object is pruned first and then removed through the key iterator if it
     * ended up empty. The result tells the caller whether this object is now empty.
     * {"a":{"b":{}},"c":1} loses b, then a, leaves {"c":1} and returns false. Arrays are not
     * searched.
     */
    public static boolean removeEmptyObjects(JSONObject jSONObject) {
        Iterator<String> itKeys = jSONObject.keys();
        while (itKeys.hasNext()) {
            JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject(itKeys.next());
            if (jSONObjectOptJSONObject != null && removeEmptyObjects(jSONObjectOptJSONObject)) {
                itKeys.remove();
            }
        }
        return jSONObject.length() == 0;
    }

    /**
     * Keeps first and last and uses the magnitude of the step, negated when the existing step is 0
     * or less, so the direction is preserved. downTo(10, 1) with step 3 gives step −3. A step of 0
     * or less throws.
     */
    public static final IntProgression withStep(IntProgression progression, int step) {
        boolean z;
        if (step > 0) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            int first = progression.first;
            int last = progression.last;
            int currentStep = progression.step;
            if (currentStep <= 0) {
                step = -step;
            }
            return new IntProgression(first, last, step);
        }
        throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
    }

    public void dispatchScroll(float f2, float f3, ScrollState state) {
        throw null;
    }

    /**
     * Each call returns a new TreeMap, so keys iterate in their natural order.
     */
    @Override
    public Object createMap() {
        return new TreeMap<>();
    }

    /**
     * Each call builds a new DatabaseOpenHelper from the configuration's context, name and
     * callback.
     */
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new DatabaseOpenHelper(configuration.context, configuration.name, configuration.callback);
    }
}
