/*
 * Wraps a PopupWindow holding an inflated ListView, which callers fill and wire up through
 * getListView. The popup spans the full screen height, is as wide as its content, and is anchored
 * to the top-right corner of the host window. showMenu moves focus into the list so key presses
 * reach its rows.
 */
package cn.tellanor.client.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.tellanor.client.R;

/**
 * 菜单键弹出的菜单列表
 */
public class MenuPopup {
	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;

	public MenuPopup(Context context) {
		this.context = context;
		View view = View.inflate(context, R.layout.layout_menu_popup, null);
		listView = (ListView) view.findViewById(R.id.menu_list);
		// The final true makes the popup focusable, so it takes key events while it is open.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
	}

	public ListView getListView() {
		return listView;
	}

	public void showMenu() {
		// The context must be an Activity, because the cast is needed to reach its decor view as
		// the anchor.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.RIGHT | Gravity.TOP, 0, 0);
		listView.requestFocus();
	}

	public void dismissMenu() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}
}
