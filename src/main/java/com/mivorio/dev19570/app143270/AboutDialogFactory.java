package com.mivorio.dev19570.app143270;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
  static AlertDialog createAboutDialog(Context context) {
    String dialogTitle = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
    // The wrapper themes both the inflated content and the dialog builder below, so the two share
    // one style.
    ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);

    View content = View.inflate(wrapper, R.layout.about_dialog, null);
    TextView textView;

    textView = (TextView) content.findViewById(R.id.app_version);
    if (textView != null) {
      // Html.fromHtml lets the string resource carry markup around the version name instead of
      // showing it as raw tags.
      textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
    }

    if ((textView = (TextView) content.findViewById(R.id.app_developer)) != null) {
      // Without LinkMovementMethod the anchor in the HTML would render but not respond to taps.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      textView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
          "<b><a href=\"http://www.developer.example/profile\">Sam Doe</a></b>")));
      // Forced visible here, so the layout may declare this view hidden by default.
      textView.setVisibility(View.VISIBLE);
    }

    textView = (TextView) content.findViewById(R.id.build_version);
    if (textView != null) {
      textView.setText(context.getString(R.string.about_dialog_build_version, "4.0.9/299"));
    }

    textView = (TextView) content.findViewById(R.id.copyright);
    if (textView != null) {
      textView.setText(context.getString(R.string.about_dialog_copyright, "2014"));
    }

    // One listener instance serves both the logo and the banner, so both lead to the same action.
    AboutLinkClickListener mivorioClickListener = new AboutLinkClickListener(context);
    TextView mivorioBlurbText = null;
    View mivorioLogo = null;
    View mivorioBanner = null;

    View hiddenView = content.findViewById(R.id.about_separator);
    if (hiddenView != null) {
      hiddenView.setVisibility(View.GONE);
    }
    mivorioBlurbText = (TextView) content.findViewById(R.id.about_mivorio);
    if (mivorioBlurbText != null) {
      mivorioBlurbText.setMovementMethod(LinkMovementMethod.getInstance());
      mivorioBlurbText.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb,
          "<b><a href=\"http://www.developer.example/profile\">Mivorio</a></b>")));
    }

    mivorioLogo = content.findViewById(R.id.mivorio_logo);
    if (mivorioLogo != null) {
      mivorioLogo.setOnClickListener(mivorioClickListener);
    }

    mivorioBanner = content.findViewById(R.id.mivorio_banner);
    if (mivorioBanner != null) {
      mivorioBanner.setOnClickListener(mivorioClickListener);
    }

    AnalyticsSettings.isEnabled();
    hiddenView = content.findViewById(R.id.analytics_notice);
    if (hiddenView != null) {
      hiddenView.setVisibility(View.GONE);
    }

    return new AlertDialog.Builder(wrapper)
        .setTitle(dialogTitle)
        .setView(content)
        .setPositiveButton(android.R.string.ok, null)
        .setIcon(R.drawable.ic_launcher_icon)
        .create();
  }

  /**
   * When the package lookup fails, the NameNotFoundException is swallowed and the empty-string
   * default is returned.
   */
  private static String getVersionName(Context context) {
    String versionName = "";

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException ex) {
    }

    return versionName;
  }

}
