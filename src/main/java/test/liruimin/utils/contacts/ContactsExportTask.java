/*
 * Exports contacts to an Excel or vCard file on a background thread behind a non-cancelable
 * spinner dialog, then copies the generated file with FileUtils.copyPrivateToDownload. The
 * constructor starts the task immediately. Any isVip value other than 1 limits the export to the
 * first two contacts. The listener receives the copied file's path and its display name; when no
 * file name comes back, both are null.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.excel.ContactsToExcel;
import test.liruimin.utils.utils.FileUtils;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.VcfExporter;

public class ContactsExportTask {
	public interface OnContactsExportListener {
		void onContactsExport(String path, String newFile);
	}

	public enum Type {
		Excel,Vcf
	}

	private ProgressDialog pd;
	private Activity activity;
	private String appName;
	private OnContactsExportListener listener;
	private int isVip;
	private Type type;
	private String displayName;

	public ContactsExportTask(Activity activity, String appName, List<ContactInfo> list, int isVip, Type type, OnContactsExportListener listener) {
		this.activity = activity;
		this.appName = appName;
		this.isVip = isVip;
		this.type = type;
		this.listener = listener;
		initProgressDialog();
		new ExportAsyncTask().execute(list);
	}

	private void dismissProgressDialog() {
		pd.dismiss();
	}

	private void initProgressDialog() {
		pd = new ProgressDialog(activity);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// MAX is 5, matching the last of the publishProgress steps 1, 3 and 5 in doInBackground.
		pd.setMax(ExportAsyncTask.MAX);
		pd.setMessage("正在生成文件,请稍候...");
	}

	private void showProgressDialog() {
		pd.show();
	}

	private class ExportAsyncTask extends AsyncTask<List<ContactInfo>, Integer, String> {
		final static int MAX = 5;
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(List<ContactInfo>... paramArrayOfParams) {
			// The list is copied first so the subList below trims only this copy, never the
			// caller's list; with isVip 0 and 10 contacts, only the first 2 are exported.
			List<ContactInfo> newlist = new ArrayList<>(paramArrayOfParams[0]);
			if (isVip != 1) {
				if (newlist.size() > 2) {
					newlist = newlist.subList(0, 2);
				}
			}
			publishProgress(1);
			String fileName = null;
			switch (type) {
				case Excel:
					fileName = ContactsToExcel.exportContacts(activity, appName, newlist);
					break;
				case Vcf:
					fileName = VcfExporter.exportVcf(activity, newlist);
					break;
			}
			publishProgress(3);
			String newFile = null;
			if (!StringDateUtils.isEmpty(fileName)) {
				// The display name is the text after the last slash, e.g. a path ending in
				// "/files/contacts.xls" gives "contacts.xls"; it is stored in the field so
				// onPostExecute can pass it to the listener.
				displayName = fileName.substring(fileName.lastIndexOf("/") + 1);
				newFile = FileUtils.copyPrivateToDownload(activity, fileName, displayName, appName);
			}
			publishProgress(5);
			return newFile;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (listener != null) {
				listener.onContactsExport(result, displayName);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pd.setProgress(values[0]);
		}
	}
}
