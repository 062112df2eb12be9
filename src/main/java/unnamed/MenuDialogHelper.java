/*
 * Shows a MenuBuilder as a list inside an AlertDialog. show builds a MenuAdapter, registers it
 * with the menu as a presenter, and wires this object as the dialog's click, key and dismiss
 * listener. Tapping a row performs that item's action. Closing the menu dismisses the dialog, and
 * dismissing the dialog tells the presenter to close the menu. onClick, onKey and onDismiss use
 * dialog and listPresenter, so they depend on show having run first.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MenuDialogHelper
        implements DialogInterface.OnKeyListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, MenuPresenter.Callback {
    public MenuBuilder menu;
    public AlertDialog dialog;
    public MenuAdapter listPresenter;
    /**
     * Optional listener for submenu and close events; when null, those events are not forwarded.
     */
    public MenuPresenter.Callback callback;

    public MenuDialogHelper(MenuBuilder menu) {
        this.menu = menu;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (callback != null) {
            return callback.onOpenSubMenu(subMenu);
        }
        // Without a callback, opening a submenu is reported as not handled.
        return false;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(IBinder windowToken) {
        MenuBuilder menu = this.menu;
        final AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(menu.getContext());
        listPresenter = new MenuAdapter(builder.getContext(), Layouts.abc_list_menu_item_layout);
        listPresenter.setCallback(this);
        this.menu.addMenuPresenter(listPresenter);
        builder.setAdapter(listPresenter.getAdapter(), this);
        View headerView = menu.getHeaderView();
        if (headerView != null) {
            // A header view replaces the icon and title entirely.
            builder.setCustomTitle(headerView);
        } else {
            builder.setIcon(menu.getHeaderIcon());
            builder.setTitle(menu.getHeaderTitle());
        }
        builder.setOnKeyListener(this);
        this.dialog = builder.create();
        this.dialog.setOnDismissListener(this);
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        // Makes the dialog a window attached to another window. A non-null token ties it to the
        // caller's window; otherwise the token stays as the builder left it.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        if (windowToken != null) {
            lp.token = windowToken;
        }
        lp.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        this.dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped list position; it is mapped back to the menu item through the
        // adapter.
        menu.performItemAction((MenuItemImpl) listPresenter.getAdapter().getItem(which), 0);
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Closing only a submenu of another menu keeps the dialog open. Closing this menu, or
        // closing all menus, dismisses it.
        if (allMenusAreClosing || menu == this.menu) {
            dismiss();
        }
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passes true so the presenter treats the dismissal as every menu closing.
        listPresenter.onCloseMenu(menu, true);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press of Menu or Back starts tracking. The matching release then closes the
            // menu only if it was tracked and not canceled, so a release whose press began
            // elsewhere does not close the dialog.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                Window win = this.dialog.getWindow();
                if (win != null) {
                    View decor = win.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null) {
                            ds.startTracking(event, this);
                            return true;
                        }
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                Window win = this.dialog.getWindow();
                if (win != null) {
                    View decor = win.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null && ds.isTracking(event)) {
                            menu.close(true);
                            dialog.dismiss();
                            return true;
                        }
                    }
                }
            }
        }

        // Other keys, and presses that could not be tracked, are tried as menu shortcuts.
        return menu.performShortcut(keyCode, event, 0);
    }
}
