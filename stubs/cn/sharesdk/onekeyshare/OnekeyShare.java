/* Stand-in for ShareSDK (shows what would be shared); outside code not served here, see README. */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for ShareSDK's one-key share: no sharing platform is reachable here, so show() opens a
 * plain dialog with what would be shared (title, text and url). The setters keep their values.
 */
public class OnekeyShare {

	public boolean silent;
	public OnekeyShareTheme theme;
	public boolean dialogMode;
	public boolean disableSSO;
	public String title;
	public String titleUrl;
	public String text;
	public String imageUrl;
	public String url;
	public String comment;
	public String site;
	public String siteUrl;
	public String venueName;
	public String venueDescription;
	public Bitmap customerLogo;
	public String customerLabel;
	public View.OnClickListener customerListener;

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public void setVenueDescription(String venueDescription) {
		this.venueDescription = venueDescription;
	}

	public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
		customerLogo = logo;
		customerLabel = label;
		customerListener = listener;
	}

	public void show(Context context) {
		StringBuilder message = new StringBuilder();
		if (text != null) {
			message.append(text);
		}
		if (url != null) {
			if (message.length() > 0) {
				message.append("\n");
			}
			message.append(url);
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
