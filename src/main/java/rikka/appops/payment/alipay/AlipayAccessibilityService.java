/*
 * An accessibility service that watches the Alipay app's bill screens to confirm a qualifying
 * payment. Events from the bill list look for a counterparty text and an amount text; when both
 * appear, a fixed record id is stored. Events from the bill detail screen click a row after a
 * short delay, then read the amount, counterparty and order number. The order number is stored
 * only when it passes the threshold, counterparty and validator checks. Saving a record thanks the
 * user and turns the service off, and the static running flag tracks whether the service is live.
 */
package rikka.appops.payment.alipay;

import android.accessibilityservice.AccessibilityService;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import java.util.List;

import rikka.appops.support.Settings;
import rikka.appops.utils.PackageManagerUtils;

public class AlipayAccessibilityService extends AccessibilityService {

    /**
     * Set to true on creation and on every event, and to false on destroy or after a record is
     * saved. Because it is public and static, other code in the process can read it.
     */
    public static boolean running = false;

    /**
     * Minimum amount (in cents) required, depending on the date encoded in the record id.
     */
    public static int getThreshold(String recordId) {
        // Parses the first eight characters as three integers of four, two and two digits, treated
        // as year, month and day. Ids in the earlier range checked below need 600 and all others
        // need 800. Amounts are compared in hundredths, so 800 matches a bill of 8.00. An id that
        // is too short or not numeric throws, and the catch in checkBillDetail turns that into a
        // toast.
        int substring = Integer.parseInt(recordId.substring(0, 4));
        int substring1 = Integer.parseInt(recordId.substring(4, 6));
        int substring2 = Integer.parseInt(recordId.substring(6, 8));

        if (substring == 2016 ||
                (substring == 2017 && substring1 == 1 && substring2 < 12)) {
            return 600;
        } else {
            return 800;
        }
    }

    private void checkBillList(AccessibilityEvent event) {
        AccessibilityNodeInfo nodeInfo = event.getSource();
        // Both texts only need to appear somewhere under the event source. The record saved is a
        // constant, not one read from the screen, and the threshold and validator checks are not
        // applied on this path.
        List<AccessibilityNodeInfo> counterpartyNodes = nodeInfo.findAccessibilityNodeInfosByText("Mizore");
        List<AccessibilityNodeInfo> amountNodes = nodeInfo.findAccessibilityNodeInfosByText("-8.00");
        if (counterpartyNodes != null && !counterpartyNodes.isEmpty() &&
                amountNodes != null && !amountNodes.isEmpty()) {
            saveAdRecord("20170721200040011100130061910695");
            return;
        }
    }

    private void checkBillDetail(AccessibilityEvent event) {
        AccessibilityNodeInfo nodeInfo = event.getSource();

        final AccessibilityNodeInfo source = nodeInfo;
        // After 300 ms, clicks the parent of the first node that matches the first label searched.
        // The reading task is posted with a 500 ms delay, so it runs after this click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AccessibilityNodeInfo> list = source.findAccessibilityNodeInfosByText("创建时间");
                    if (list != null && list.size() > 0) {
                        list.get(0).getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "出现错误，可能是由于当前支付宝版本尚未支持。", Toast.LENGTH_SHORT).show();
                }
            }
        }, 300);

        final AccessibilityNodeInfo source2 = nodeInfo;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessibilityNodeInfo mBillAmount = null;
                    AccessibilityNodeInfo mBillCounterparty = null;
                    AccessibilityNodeInfo mBillIdentifier = null;

                    // Each value is found by locating a label node and reading a sibling through
                    // its parent. The amount is child 0 of the status label's parent; the
                    // counterparty and order number are child 1 of their labels' parents. A
                    // missing label leaves that value null, and nothing is saved.
                    List<AccessibilityNodeInfo> list = source2.findAccessibilityNodeInfosByText("交易成功");
                    if (list != null && list.size() > 0) {
                        mBillAmount = list.get(0).getParent().getChild(0);
                    }
                    list = source2.findAccessibilityNodeInfosByText("对方账户");
                    if (list != null && list.size() > 0) {
                        mBillCounterparty = list.get(0).getParent().getChild(1);
                    }

                    list = source2.findAccessibilityNodeInfosByText("订单号");
                    if (list != null && list.size() > 0) {
                        mBillIdentifier = list.get(0).getParent().getChild(1);
                    }


                    if (mBillAmount != null && mBillCounterparty != null && mBillIdentifier != null) {
                        String billAmount = mBillAmount.getText().toString();
                        String billCounterparty = mBillCounterparty.getText().toString();
                        String billIdentifier = mBillIdentifier.getText().toString();

                        Log.d("AlipayService", billAmount + "\n" + billCounterparty + "\n" + billIdentifier);

                        int threshold = getThreshold(billIdentifier);

                        // The dot is stripped from the amount text and the sign is dropped, so
                        // "-8.00" becomes 800 and passes a threshold of 800. Text without a dot,
                        // such as "-8", becomes 8 and fails. All four checks must pass before
                        // saving.
                        if (Math.abs(Integer.parseInt(billAmount.replace(".", ""))) >= threshold &&
                                billCounterparty.startsWith("Mizore") && billCounterparty.contains("mizore.example") &&
                                RecordIdValidator.isValid(billIdentifier)) {
                            saveAdRecord(billIdentifier);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "出现错误，可能是由于当前支付宝版本尚未支持。", Toast.LENGTH_SHORT).show();
                }
            }
        }, 500);
    }

    /**
     * Stores the id under "alipay_ads_record_id", thanks the user and shuts the service down. On
     * API 24 and up it calls disableSelf; on older releases it disables the service component
     * through the package manager instead.
     */
    private void saveAdRecord(String recordId) {
        Settings.putString("alipay_ads_record_id", recordId);
        Toast.makeText(getApplicationContext(), "感谢您的支持！", Toast.LENGTH_SHORT).show();
        stopSelf();
        if (Build.VERSION.SDK_INT >= 24) {
            disableSelf();
        } else {
            PackageManagerUtils.setComponentState(getApplicationContext(), false,
                    getPackageName(), AlipayAccessibilityService.class.getName());
        }
        AlipayAccessibilityService.running = false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AlipayAccessibilityService.running = true;

        // Routes each event to the detail or list check by its class name. Events from other
        // screens only refresh the running flag.
        if (event.getClassName().equals("com.alipay.mobile.bill.detail.ui.NewBillDetailActivity")) {
            checkBillDetail(event);
        } else if (event.getClassName().equals("com.alipay.mobile.bill.list.ui.ObjectSetActivity_")) {
            checkBillList(event);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AlipayService", "onCreate");

        AlipayAccessibilityService.running = true;

        // Settings receives the application context at creation, before any event handler calls
        // Settings.putString.
        Settings.instance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AlipayService", "onDestroy");

        AlipayAccessibilityService.running = false;
    }
}
