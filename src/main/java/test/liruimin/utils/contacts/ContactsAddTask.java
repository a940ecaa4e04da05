/*
 * Imports a contact list into the device address book in batches of 50 on a background thread,
 * while a non-cancelable dialog shows progress and elapsed seconds. The constructor starts
 * everything at once: it builds the dialog, keeps the screen on and executes the task, so it must
 * be called on the main thread with a live Activity. Each batch goes through
 * ContactAddUtils.batchAddContact, and the first batch that returns 0 or throws ends the import.
 * When the import finishes, a result dialog clears the screen-on flag and calls the listener only
 * after the user confirms.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import test.liruimin.utils.contacts.utils.ContactAddUtils;

public class ContactsAddTask {
	public interface OnContactsAddListener {
		void onContactsAdd(boolean isSuccess);
	}
	private ProgressDialog pd;
	private Activity activity;
	private String prefix;//导入前缀
	private int selectedIndex;//导入排序方式
	private OnContactsAddListener listener;

	public ContactsAddTask(Activity activity, final List<ContactInfo> list, String prefix, int selectedIndex, OnContactsAddListener listener) {
		this.activity = activity;
		this.prefix = prefix;
		this.selectedIndex = selectedIndex;
		this.listener = listener;
		initProgressDialog();
		handler = new Handler();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		new AddressBookAsyncTask().execute(list);
	}

	private void initProgressDialog() {
		pd = new ProgressDialog(activity);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setTitle("正在创建联系人，请耐心等待");
	}

	private void resultDialog(final boolean isSuccess, long elapsedTime) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The elapsed time is whole seconds, truncated by integer division, and is shown only on
		// success.
		String message = isSuccess ? "同步成功！请到通讯录中查看\n用时：" + elapsedTime + " 秒" : "同步失败！请联系软件客服";
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onContactsAdd(isSuccess);
						}
					}
				})
				.create()
				.show();
	}

	Handler handler;
	long startTime;

	private void startElapsedTimeUpdater() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The runnable reposts itself every second only while the dialog is visible, so it
				// stops once the dialog is dismissed; onPostExecute also removes any pending post.
				if (pd.isShowing()) {
					long currentTime = System.currentTimeMillis();
					long elapsedTime = (currentTime-startTime) / 1000;
					pd.setTitle("正在创建联系人，\n用时" + elapsedTime + "秒");
					handler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	private class AddressBookAsyncTask extends AsyncTask<List<ContactInfo>, Integer, Integer> {
		private int add(List<ContactInfo> list) {
			try {
				// sublist treats a return of 0 as a failed batch.
				return ContactAddUtils.batchAddContact(list, activity, prefix, selectedIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			// Either caught exception also returns 0, which ends the whole import as a failure.
			return 0;
		}

		@Override
		protected void onPreExecute() {
			pd.show();
			startElapsedTimeUpdater();
			super.onPreExecute();
		}

		public int sublist(List<ContactInfo> list) {
			final int count = 50;
			int size = list.size();//联系人总大小
			int page = size / count;//正好去掉余数，循环次数
			int times = page + 1;
			boolean exactMultiple = size % count == 0;//若正好整除，则最后一次无需处理
			boolean result = true;
			// With 120 contacts, page is 2 and times is 3, giving batches 0–50, 50–100 and
			// 100–120. With 100 contacts, the third pass sees exactMultiple and returns 1 without
			// a call. An empty list returns 1 on the first pass.
			for (int i = 0; i < times; i++) {
				//发送线程通知进度，更新ui
				publishProgress(i);
				if (i == page) {
					//最后一次特殊处理
					if (exactMultiple) {
						return 1;
					} else {
						result = add(list.subList(count * i, size)) != 0;
					}
				} else {
					result = add(list.subList(count * i, count * (i + 1))) != 0;
				}
				if (!result) {
					return 0;
				}
			}
			return 1;
		}

		@Override
		protected Integer doInBackground(List<ContactInfo>... params) {
			// groupCache is static on ContactAddUtils, so it is emptied before each import starts.
			ContactAddUtils.groupCache.clear();
			startTime = System.currentTimeMillis();
			pd.setMax(params[0].size());
			return sublist(params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			handler.removeCallbacksAndMessages(null);
			long currentTime = System.currentTimeMillis();
			long elapsedTime = (currentTime - startTime) / 1000;
			resultDialog(result > 0, elapsedTime);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the batch index published before that batch runs, so the bar advances
			// 50 per batch against a max of the total contact count, counting only the batches
			// already finished.
			pd.setProgress(values[0] * 50);
		}
	}
}
