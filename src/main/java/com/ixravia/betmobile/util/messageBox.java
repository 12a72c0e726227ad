/*
 * Static helpers that build and show a toast or dialog at once on the given Context. Nothing is
 * kept between calls, so each call shows a new one. In showAlert the OK button has no listener and
 * only closes the dialog.
 */
package com.ixravia.betmobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts and dialogs shown by every screen.
 */
public class messageBox {

	public static void toast(Context ctx, String mensagem) {
		// Always the long duration, whatever the message.
		Toast.makeText(ctx, mensagem, Toast.LENGTH_LONG).show();
	}

	public static void showAlert(Context ctx, String titulo, String mensagem) {
		new AlertDialog.Builder(ctx)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Sim runs the listener; Não only closes the dialog.
	 */
	public static void showConfirm(Context ctx, String titulo, String mensagem, DialogInterface.OnClickListener listener) {
		// The dialog keeps the builder's default cancelability, so back closes it without running
		// the listener.
		new AlertDialog.Builder(ctx)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setPositiveButton("Sim", listener)
				.setNegativeButton("N\u00e3o", null)
				.show();
	}
}
