/*
 * Dispatches a click by actionType and casts target and payload to types that depend on that
 * value. Type 0 opens an update download page, type 1 updates check states across an op list, and
 * every other value starts a purchase. Each actionType must be paired with the matching target and
 * payload types, or the casts throw ClassCastException.
 */
package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.SkuDetails;

import java.util.Iterator;
import java.util.List;

import rikka.appops.model.LatestVersionInfo;

public final class ClickHandler implements View.OnClickListener {

  public final int actionType;
  public final Object target;
  public final Object payload;

  public ClickHandler(Object target, int actionType, Object payload) {
    this.actionType = actionType;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void onClick(View v) {
    switch (actionType) {
      case 0: {
        LatestVersionInfo info = (LatestVersionInfo) target;
        Context context = (AppOpsActivity) payload;

        LatestVersionInfo.Download channelType;
        Uri uri = null;
        // The store listing is used unless the version info asks to skip it or the device cannot
        // use the Play Store; otherwise the info's download URL is used, with a fixed page as the
        // fallback when there is no download entry or URL.
        if (!info.ignore_google_play && DeviceCheck.canUsePlayStore(context)) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.opsviewer");
        } else {
            channelType = info.download;
            if (channelType != null) {
                String url = channelType.url;
                if (url != null) {
                    uri = Uri.parse(url);
                }
            }
            if (uri == null) {
                uri =
                    Uri.parse(
                        "https://opsviewer.example/download.html"
                    );
            }
        }
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        String message = context.getString(R.string.chooser_no_apps);

        ArrayUtils.startActivityWithChooser(context, intent, message);
        break;
      }
      case 1: {
        OpListState opListState = (OpListState) target;
        OpListState.ItemHolder holder = (OpListState.ItemHolder) payload;
        // read only for its class-initialization side effect
        int holderMarker = OpListState.ItemHolder.marker;

        // New state for the tapped item: in choice mode 1 it is always true, otherwise it is the
        // opposite of its toggle, so a checked toggle yields false.
        boolean allow = opListState.choiceMode == 1 || !holder.toggle.isChecked();

        OpItemState opItemState = holder.item;
        // Non-selectable items ignore the click. Items are matched by code and name together, so
        // equal codes with different names count as different items.
        if (opItemState.selectable) {
          List list = opListState.items;
          Iterator it = list.iterator();
          for (;;) {
            OpItemState opItemState2;
            do {
              if (!it.hasNext()) {
                return;
              }
              opItemState2 = (OpItemState) it.next();
            } while (!opItemState2.selectable);

            Boolean newMode;
            // Example in choice mode 1: tapping item A sets A to true and every other selectable
            // item to false; in other modes only items matching A change and the rest keep their
            // state.
            if (opItemState.code == opItemState2.code
                && ViewUtils.areEqual(opItemState.name, opItemState2.name)) {
              newMode = allow;
            } else if (opListState.choiceMode == 1
                && !(opItemState.code == opItemState2.code
                && ViewUtils.areEqual(opItemState.name, opItemState2.name))) {
              newMode = false;
            } else {
              newMode = null;
            }

            if (newMode != null) {
              Boolean currentMode = opItemState2.checked;
              // Items already holding the new state are skipped, so notifyChanged runs only for
              // real changes, with CHECK_PAYLOAD as the change payload.
              if (ViewUtils.areEqual(newMode, currentMode)) {
                continue;
              }
              opItemState2.checked = newMode;
              int index = list.indexOf(opItemState2);
              if (index != -1) {
                opListState.notifyChanged(index, OpListState.CHECK_PAYLOAD);
              }
            }
          }
        }
        break;
      }
      default: {
        PurchaseFlowPresenter presenter = (PurchaseFlowPresenter) target;
        presenter.launchPurchase((SkuDetails) payload);
        break;
      }
    }
  }
}
