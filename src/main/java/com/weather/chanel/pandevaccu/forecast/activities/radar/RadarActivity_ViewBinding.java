/*
 * Connects RadarActivity's view fields to the views in its layout by id and wires its click
 * handlers. Four controls get a debouncing click listener that calls a handler on the activity:
 * back, reload, gift, and the drop-menu and close icons, which both call
 * onShowMenuRadarOverlayType so that either one toggles the menu. The constructor fills every
 * field, and unbind nulls them again and detaches the listeners. Unbind can run only once.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.chanel.accudev.forecast.R;

public class RadarActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses the null value to refuse a second call.
   */
  private RadarActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners after the activity
   * fields are cleared.
   */
  private View btnBackClickView;

  private View ivDropMenuClickView;

  private View ivCloseClickView;

  private View btnRadarReloadClickView;

  private View btnRadarGiftClickView;

  public RadarActivity_ViewBinding(RadarActivity target, View source) {
    this.target = target;

    View btnBackView;
    View ivDropMenuView;
    View ivCloseView;
    View btnRadarReloadView;
    View btnRadarGiftView;
    // findRequiredView throws when the id is absent from the source, and the description string
    // names the field and method in that error.
    btnBackView = Utils.findRequiredView(source, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
    // castView checks that the found view has the declared type, using the same id and description
    // for its error.
    target.btnBackRadar = Utils.castView(btnBackView, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
    btnBackClickView = btnBackView;
    // The debouncing listener drops further taps that arrive before the first one has been
    // handled, so onBack runs once per burst of taps.
    btnBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
    target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
    ivDropMenuView = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
    target.ivDropMenu = Utils.castView(ivDropMenuView, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
    ivDropMenuClickView = ivDropMenuView;
    ivDropMenuView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMenuRadarOverlayType();
      }
    });
    // The close icon calls the same toggle as the drop-menu icon, so pressing it while the menu is
    // open closes the menu.
    ivCloseView = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
    target.ivCloseRadar = Utils.castView(ivCloseView, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
    ivCloseClickView = ivCloseView;
    ivCloseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMenuRadarOverlayType();
      }
    });
    target.btnDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
    target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
    // findRequiredViewAsType does the lookup and the type check in one call.
    target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    btnRadarReloadView = Utils.findRequiredView(source, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
    target.btnRadarReload = Utils.castView(btnRadarReloadView, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
    btnRadarReloadClickView = btnRadarReloadView;
    btnRadarReloadView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReload();
      }
    });
    btnRadarGiftView = Utils.findRequiredView(source, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
    target.btnRadarGift = Utils.castView(btnRadarGiftView, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
    btnRadarGiftClickView = btnRadarGiftView;
    btnRadarGiftView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowGift();
      }
    });
    target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
    target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
    target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RadarActivity target = this.target;
    // A second unbind throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBackRadar = null;
    target.tvAddressRadar = null;
    target.tvTypeRadar = null;
    target.ivDropMenu = null;
    target.ivCloseRadar = null;
    target.btnDropMenuRadar = null;
    target.viewTitleRadar = null;
    target.webViewRadar = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.rlProgress = null;
    target.btnRadarReload = null;
    target.btnRadarGift = null;
    target.frDropMenuRadar = null;
    target.rlContentRadar = null;
    target.llAdsRadar = null;

    // Clearing the listeners stops the views from holding this binding and, through it, the
    // activity.
    btnBackClickView.setOnClickListener(null);
    btnBackClickView = null;
    ivDropMenuClickView.setOnClickListener(null);
    ivDropMenuClickView = null;
    ivCloseClickView.setOnClickListener(null);
    ivCloseClickView = null;
    btnRadarReloadClickView.setOnClickListener(null);
    btnRadarReloadClickView = null;
    btnRadarGiftClickView.setOnClickListener(null);
    btnRadarGiftClickView = null;
  }
}
