/*
 * Shows APK backups found on external storage in a checkable list and lets the user reinstall or
 * delete the checked ones. onCreate queues MSG_START_LOADING, and its handler starts a worker
 * thread that scans the configured backup folder. Each found file comes back through mFileListener
 * as a BackupItem message, and mHandler adds it to BackupListAdapter on the UI thread. The "more"
 * footer button clears the list and rescans the whole backup root. setMode switches between the
 * loading text, the list and the no-backup text, and currentMode is what the listener checks to
 * leave the loading state.
 */
package BandB.Tool.QuickUninstaller.AppResore;

import BandB.Tool.QuickUninstaller.R;
import BandB.Tool.QuickUninstaller.Settings;
import BandB.Tool.QuickUninstaller.Util.ConfigManager;
import BandB.Tool.QuickUninstaller.Util.MediaListener;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists backed-up APK files and lets the user reinstall or delete them. Loading runs on worker
 * threads, and all view and list changes, deleting among them, go through mHandler.
 */
public class AppRestoreManager extends ListActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Id passed to showDialog; onCreateDialog builds the delete progress dialog when it receives
	 * this id.
	 */
	private static final int DELETE_DIALOG = 1;
	
	/**
	 * Screen states for setMode; each one shows exactly one of the loading text, the backup list
	 * and the no-backup text.
	 */
	private static final byte MODE_LOADING = 0;
	private static final byte MODE_SHOW_LIST = 1;
	private static final byte MODE_SHOW_NO_ITEM = 2;
	/**
	 * Message codes handled by mHandler. Worker threads only send these codes, so every view and
	 * adapter change runs on the UI thread, in the order the messages were sent.
	 */
	private static final int MSG_SHOW_LOADING = 0;
	private static final int MSG_SHOW_LIST = 1;
	private static final int MSG_SHOW_NO_ITEMS = 2;
	protected static final int MSG_DELETE_FILES_COMPLETED = 3;
	protected static final int MSG_ADAPTER_DATA_CHANGED = 4;
	protected static final int MSG_SHOW_REMOVE_FOOT = 5;
	/**
	 * Negative, so it cannot collide with the codes above. It is queued from onCreate, so the
	 * first scan starts only after onCreate has returned.
	 */
	private static final int MSG_START_LOADING = -1;

	protected static final String TAG = AppRestoreManager.class.getSimpleName();
	
	private LayoutInflater mLayoutInflater;
	private Button btnMore;
	private View lineView;

	private PackageManager mPackageManager;

	private ProgressDialog mProgressDeleteDialog;

	private BackupListAdapter mBackupListAdapter;

	private TextView loadingView;
	
	/**
	 * The last mode given to setMode; mFileListener reads it on the scan thread to decide whether
	 * to leave the loading screen.
	 */
	private byte currentMode;

	private TextView noBackupTextView;

	private ListView listViewBackup;
	private ConfigManager mConfigManager;

	private View moreView;
	
	// 点击更多
	private final View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 设置加载模式
			Log.i(TAG, "more clicked");
			// Loading mode hides the list, and the footer button with it, until the rescan reports
			// files or reports none.
			setMode(MODE_LOADING);
			startLoadingAllApks();
		}
	};
	
	// 查找文件成功的时候
	private final FileFoundListener mFileListener = new FileFoundListener() {
		@Override
		public void onFileFound(File file) {
			// 转到列表模式
			if (currentMode == MODE_LOADING) {
				// Only a file found while the screen is still loading needs this switch; later
				// files just add rows.
				mHandler.sendEmptyMessage(MSG_SHOW_LIST);
			}
			
			// 提取安装包信息
			final PackageInfo info = mPackageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
			
			// 存储备份文件信息
			final BackupItem item = new BackupItem();
			item.setBackupFile(file);
			item.setPackageInfo(info);
			item.setChecked(false);
			
			Log.i(TAG, "file found:" + file);
			
			// 增加到列表
			Message msg = new Message();
			msg.what = MSG_ADAPTER_DATA_CHANGED;
			msg.obj = item;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onAllFileFound() {
			Log.i(TAG, "all file found.");
		}

		@Override
		public void onNoFileFound() {
			mHandler.sendEmptyMessage(MSG_SHOW_NO_ITEMS);
		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_LOADING:
				startLoadingDefaultApks();
				break;
			case MSG_SHOW_LOADING:
				setMode(MODE_LOADING);
				break;
			case MSG_SHOW_LIST:
				setMode(MODE_SHOW_LIST);
				break;
			case MSG_SHOW_NO_ITEMS:
				setMode(MODE_SHOW_NO_ITEM);
				break;
			case MSG_DELETE_FILES_COMPLETED:
				// 删除完毕
				if (mProgressDeleteDialog != null) {
					mProgressDeleteDialog.dismiss();
				}
				// Refresh first so the deleted rows disappear; if none remain, the empty text
				// replaces the list.
				mBackupListAdapter.notifyDataSetChanged();
				if (mBackupListAdapter.getCount() == 0) {
					setMode(MODE_SHOW_NO_ITEM);
				}
				break;
			case MSG_ADAPTER_DATA_CHANGED:
				// Messages sent from one thread are handled in send order. Rows that a thread
				// queued before its final mode message are therefore added before that message
				// switches the view.
				BackupItem item = (BackupItem) msg.obj;
				mBackupListAdapter.addFileInfo(item);
				mBackupListAdapter.notifyDataSetChanged();
				break;
			case MSG_SHOW_REMOVE_FOOT:
				// 移除加载更多
				listViewBackup.removeFooterView(moreView);
				// 清除已有条目, here on the UI thread before the items of the whole card come in
				mBackupListAdapter.deleteAllFiles();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_list);
		
		setTitle("App Restore");
		initializeElements();
		
		// Starts in loading mode; the scan is posted rather than called, so it begins once
		// onCreate returns.
		setMode(MODE_LOADING);
		
		// 查找默认文件夹
		mHandler.sendEmptyMessage(MSG_START_LOADING);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (DELETE_DIALOG == id) {
			// The reference is kept so that MSG_DELETE_FILES_COMPLETED can dismiss the dialog
			// built for this id.
			mProgressDeleteDialog = new ProgressDialog(this);
			mProgressDeleteDialog.setTitle("Delete");
			mProgressDeleteDialog.setMessage("Delete is processing...");
			mProgressDeleteDialog.setCancelable(true);
			mProgressDeleteDialog.setIndeterminate(true);

			dialog = mProgressDeleteDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// 改变checkBox状态; the footer rows below the backups have none
		if (position < mBackupListAdapter.getCount()) {
			mBackupListAdapter.setCheckedAt(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.backup_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (mBackupListAdapter == null || mBackupListAdapter.getCount() == 0) {
			Toast.makeText(this, "No backup item", Toast.LENGTH_SHORT).show();
			// 跳过所有的操作了
			return super.onOptionsItemSelected(item);
		}

		switch (item.getItemId()) {
		case R.id.menu_select_all:
			mBackupListAdapter.checkAll();
			break;
		case R.id.menu_select_none:
			mBackupListAdapter.checkNothing();
			break;
		case R.id.menu_recover:
			final List<BackupItem> checkList = mBackupListAdapter.getCheckedItem();
			if (checkList.size() == 0) {
				Toast.makeText(this, "You must select at least one file!", Toast.LENGTH_LONG).show();
			} else {
				installApp(checkList);
			}
			break;
		case R.id.menu_delete:
			final List<BackupItem> deleteList = mBackupListAdapter.getCheckedItem();
			if (deleteList.size() == 0) {
				Toast.makeText(this, "You must select one file at least!", Toast.LENGTH_LONG).show();
				break;
			}

			// Deletion changes the list's rows, so it runs on the UI thread through mHandler once
			// the progress dialog is shown. The completion message closes the dialog and refreshes
			// the list.
			showDialog(DELETE_DIALOG);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBackupListAdapter.deleteFile(deleteList);
					mHandler.sendEmptyMessage(MSG_DELETE_FILES_COMPLETED);
				}
			});

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initializeElements() {
		noBackupTextView = (TextView) findViewById(R.id.no_backup);
		listViewBackup = getListView();
		listViewBackup.setOnItemClickListener(this);
		mConfigManager = ConfigManager.getInstance(this);
		
		mLayoutInflater = LayoutInflater.from(this);
		moreView = mLayoutInflater.inflate(R.layout.backup_more, null);
		lineView = mLayoutInflater.inflate(R.layout.backup_more_line, null);
		// Footers are added before setAdapter because ListView on older platform releases rejects
		// footers added afterwards.
		listViewBackup.addFooterView(moreView);
		listViewBackup.addFooterView(lineView);
		
		btnMore = (Button) findViewById(R.id.btnBacklistMore);
		btnMore.setOnClickListener(moreClickListener);

		mBackupListAdapter = new BackupListAdapter(this);
		
		listViewBackup.setAdapter(mBackupListAdapter);
		
		mPackageManager = getPackageManager();
		
		loadingView = (TextView) findViewById(R.id.txtViewBackupLoading);
	}
	
	/**
	 * Sets currentMode and the visibility of the three views; an unknown mode only updates
	 * currentMode.
	 */
	private void setMode(byte mode) {
		currentMode = mode;
		
		switch (mode) {
		case MODE_LOADING:
			loadingView.setVisibility(View.VISIBLE);
			listViewBackup.setVisibility(View.GONE);
			noBackupTextView.setVisibility(View.GONE);
			break;
		case MODE_SHOW_LIST:
			loadingView.setVisibility(View.GONE);
			listViewBackup.setVisibility(View.VISIBLE);
			noBackupTextView.setVisibility(View.GONE);
			break;
		case MODE_SHOW_NO_ITEM:
			loadingView.setVisibility(View.GONE);
			listViewBackup.setVisibility(View.GONE);
			noBackupTextView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void startLoadingDefaultApks() {
		// Without external storage no thread starts: a toast appears and the empty text is shown
		// instead.
		if (MediaListener.isSDCardAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The listener is registered before the scan so that each found file reaches
					// the list through MSG_ADAPTER_DATA_CHANGED.
					FileManager.setFileFoundListener(mFileListener);
					// The default folder is the backup root plus the user-set path from
					// ConfigManager; the rescan from the "more" button uses the root alone.
					LinkedList<File> filesToFind = FileManager.getAllAppFile(Settings.APK_BACKUP_ROOT + mConfigManager.getDefinedPath());
					// 找到文件则显示列表，否则显示无备份
					if (filesToFind.size() != 0) {
						// The returned list size decides the mode: three files give MSG_SHOW_LIST,
						// and zero files give MSG_SHOW_NO_ITEMS.
						mHandler.sendEmptyMessage(MSG_SHOW_LIST);
					} else {
						mHandler.sendEmptyMessage(MSG_SHOW_NO_ITEMS);
					}
				}
			}).start();
		} else {
			Toast.makeText(this, "SDCard doesn't exists, check your sdcard.", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(MSG_SHOW_NO_ITEMS);
		}
	}

	
	private void startLoadingAllApks() {
		if (MediaListener.isSDCardAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 通知移除“加载更多”
					mHandler.sendEmptyMessage(MSG_SHOW_REMOVE_FOOT);
					
					// Scans from the backup root itself rather than the configured subpath.
					LinkedList<File> filesToFind = FileManager.getAllAppFile(Settings.APK_BACKUP_ROOT);
					
					if (filesToFind.size() != 0) {
						mHandler.sendEmptyMessage(MSG_SHOW_LIST);
					} else {
						mHandler.sendEmptyMessage(MSG_SHOW_NO_ITEMS);
					}
				}
			}).start();
		} else {
			Toast.makeText(this, "SDCard doesn't exists, check your sdcard.", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(MSG_SHOW_NO_ITEMS);
		}
	}

	// 安装备份文件
	public void installApp(List<BackupItem> backupList) {
		// Each checked file starts its own ACTION_VIEW intent with the APK MIME type, so the
		// system installer opens once per file.
		int size = backupList.size();

		for (int i = 0; i < size; i++) {
			Uri installUri = Uri.fromFile(backupList.get(i).getBackupFile());
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(installUri, "application/vnd.android.package-archive");
			startActivity(installIntent);
		}
	}

}
