/*
 * Dialog that shows a game description given as HTML, rendered as styled text. A null argument
 * leaves the text view as the layout defines it.
 */
package cn.tellanor.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import cn.tellanor.client.R;

/**
 * 游戏简介全文
 */
public class DescriptionDialog extends Dialog {

	public DescriptionDialog(Context context, String html) {
		super(context);
		setContentView(R.layout.dialog_description);
		if (html != null) {
			((TextView) findViewById(R.id.description_tv)).setText(Html.fromHtml(html));
		}
	}
}
