/*
 * On start the screen picks the list or the grid layout from the saved config, then loads the
 * installed apps on a worker thread into one of four adapters: list or grid, crossed with all
 * packages or launchable apps only. That adapter is installed on the UI thread. The menus act on
 * whichever adapter is current and dispatch by instanceof, because the four adapters share no
 * method used here. Uninstalling hands each package to the system uninstaller and remembers it,
 * and onResume later drops the rows of packages that are gone. mAdapter stays null until the first
 * load ends, and the options menu is withheld until then.
 */
package BandB.Tool.QuickUninstaller;

import BandB.Tool.QuickUninstaller.AppResore.AppRestoreManager;
import BandB.Tool.QuickUninstaller.AppResore.FileManager;
import BandB.Tool.QuickUninstaller.Grid.UninstallerGridAdapter;
import BandB.Tool.QuickUninstaller.Grid.UninstallerGridAppAdapter;
import BandB.Tool.QuickUninstaller.Util.ConfigManager;
import BandB.Tool.QuickUninstaller.Util.MediaListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.android.ads.update.CheckUpdateService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The main screen: the installed apps in a list or a grid, checked and sorted, uninstalled and
 * backed up. The apps are read on a worker thread and shown on the UI thread.
 */
public class UninstallerList extends Activity implements AdapterView.OnItemClickListener {

	private ConfigManager mConfigManager;
	private PackageManager mPackageManager;

	/**
	 * Chooses what a tap does (toggle a check or open the context menu) and which options menu is
	 * inflated.
	 */
	private boolean mGridView;
	// all installed packages, or only the launchable apps
	private boolean mShowAll;

	private TextView txtLoading;
	/**
	 * Holds a ListView or a GridView; both are AbsListView, so clicks and adapters are wired the
	 * same way.
	 */
	private AbsListView mListView;
	// one of the two list adapters or the two grid adapters, null while the first load runs
	private ArrayAdapter<?> mAdapter;

	// apps handed to the system's uninstaller; their rows go once the package is gone
	private final LinkedList<PackInfoItem> mUninstalling = new LinkedList<PackInfoItem>();

	/**
	 * The config and the PackageManager are fetched before showView, because the load it starts
	 * reads both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfigManager = ConfigManager.getInstance(this);
		mPackageManager = getPackageManager();
		CheckUpdateService.checkUpdate(this);
		showView(mConfigManager.getGridViewEnabled());
	}

	/**
	 * Calling this again replaces the whole content view and reloads from scratch, which is how
	 * switching between list and grid works. Only the grid gets a context menu, because a tap on a
	 * list row toggles its check instead.
	 */
	private void showView(boolean grid) {
		mGridView = grid;
		setContentView(grid ? R.layout.uninstaller_grid : R.layout.uninstaller_list);
		mListView = (AbsListView) findViewById(grid ? R.id.gridViewUninstaller : android.R.id.list);
		mListView.setOnItemClickListener(this);
		if (grid) {
			registerForContextMenu(mListView);
		}
		txtLoading = (TextView) findViewById(R.id.txtLoading);
		loadApps();
	}

	/**
	 * The mode flags are copied into finals, so the worker builds for the mode at the time of the
	 * call even if the user flips it meanwhile. mAdapter is assigned only on the UI thread. If two
	 * loads overlap, whichever finishes last wins.
	 */
	private void loadApps() {
		txtLoading.setVisibility(View.VISIBLE);
		final boolean grid = mGridView;
		final boolean all = mShowAll;
		new Thread(new Runnable() {
			public void run() {
				final ArrayAdapter<?> adapter = createAdapter(grid, all);
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter = adapter;
						mListView.setAdapter(adapter);
						txtLoading.setVisibility(View.GONE);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the worker thread. For example, with mShowAll false and grid true, the result is an
	 * UninstallerGridAppAdapter over the launcher activities.
	 */
	private ArrayAdapter<?> createAdapter(boolean grid, boolean all) {
		if (all) {
			LinkedList<PackageInfo> packs = new LinkedList<PackageInfo>(mPackageManager.getInstalledPackages(0));
			if (grid) {
				UninstallerGridAdapter adapter = new UninstallerGridAdapter(this);
				adapter.addQueueData(packs);
				return adapter;
			}
			UninstallerListAdapter adapter = new UninstallerListAdapter(this);
			adapter.addQueueData(packs);
			adapter.setLoadingSize(adapter.getCount());
			return adapter;
		}
		// Apps are found through activities that match MAIN plus LAUNCHER, so an app with two
		// launcher activities yields two ResolveInfo entries.
		Intent launcher = new Intent(Intent.ACTION_MAIN, null);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		LinkedList<ResolveInfo> apps = new LinkedList<ResolveInfo>(mPackageManager.queryIntentActivities(launcher, 0));
		if (grid) {
			UninstallerGridAppAdapter adapter = new UninstallerGridAppAdapter(this);
			adapter.addQueueData(apps);
			return adapter;
		}
		UninstallerListAppAdapter adapter = new UninstallerListAppAdapter(this);
		adapter.addQueueData(apps);
		// sized after the apps without an APK file were left out, so flags and rows pair up
		adapter.setLoadingSize(adapter.getCount());
		return adapter;
	}

	/**
	 * Runs again when the user comes back from the system uninstaller. NameNotFoundException means
	 * the package is gone, so its row is removed. A cancelled uninstall leaves the package found,
	 * so its row stays. The list is cleared either way, so each request is checked only once.
	 * removeItem changes only the adapter, never mUninstalling, so the loop is not disturbed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		for (PackInfoItem item : mUninstalling) {
			try {
				mPackageManager.getPackageInfo(packageName(item), 0);
			} catch (PackageManager.NameNotFoundException e) {
				removeItem(item);
			}
		}
		mUninstalling.clear();
		// This is still null if the first load has not finished.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * In the grid a tap opens the context menu with backup and uninstall; in the list it toggles
	 * that row's check.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (mGridView) {
			mListView.showContextMenuForChild(v);
			return;
		}
		if (mAdapter instanceof UninstallerListAppAdapter) {
			((UninstallerListAppAdapter) mAdapter).setCheckedAt(position);
		} else {
			((UninstallerListAdapter) mAdapter).setCheckedAt(position);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.app_menu, menu);
	}

	/**
	 * The context menu is registered only in grid mode, so the position always indexes a grid
	 * adapter, which is all that getInfo handles.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		PackInfoItem info = getInfo(((AdapterContextMenuInfo) item.getMenuInfo()).position);
		if (item.getItemId() == R.id.menu_backup) {
			backup(Collections.singletonList(info));
		} else if (item.getItemId() == R.id.menu_uninstall) {
			uninstall(Collections.singletonList(info));
		}
		return true;
	}

	/**
	 * The menu is rebuilt on every open because the grid and list menus differ and the show-mode
	 * title flips. For example, with mShowAll true the item offers menu_show_app, a way back to
	 * the launchable apps. Returning false while mAdapter is null keeps the menu hidden during the
	 * first load.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(mGridView ? R.menu.grid_menu : R.menu.list_menu, menu);
		menu.findItem(R.id.show_mode).setTitle(mShowAll ? R.string.menu_show_app : R.string.menu_show_all);
		return mAdapter != null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.show_mode:
			// Unlike the grid choice, this mode is not saved, so every onCreate starts with the
			// launchable apps, since mShowAll defaults to false.
			mShowAll = !mShowAll;
			loadApps();
			break;
		case R.id.sort_by_name:
		case R.id.sort_by_size:
		case R.id.sort_by_date:
			sort(id);
			break;
		case R.id.item_select_all:
		case R.id.item_select_none:
			// Check state lives in the two list adapters.
			if (mAdapter instanceof UninstallerListAppAdapter) {
				UninstallerListAppAdapter adapter = (UninstallerListAppAdapter) mAdapter;
				if (id == R.id.item_select_all) adapter.setAllSelected(); else adapter.setNoneSelected();
			} else {
				UninstallerListAdapter adapter = (UninstallerListAdapter) mAdapter;
				if (id == R.id.item_select_all) adapter.setAllSelected(); else adapter.setNoneSelected();
			}
			break;
		case R.id.item_batch_uninstall:
		case R.id.item_backup:
			LinkedList<PackInfoItem> checked = mAdapter instanceof UninstallerListAppAdapter
					? ((UninstallerListAppAdapter) mAdapter).getCheckedList()
					: ((UninstallerListAdapter) mAdapter).getCheckedList();
			// With nothing checked, only the toast appears and no uninstall or backup starts.
			if (checked.isEmpty()) {
				Toast.makeText(this, "Please check at least one app", Toast.LENGTH_SHORT).show();
			} else if (id == R.id.item_batch_uninstall) {
				uninstall(checked);
			} else {
				backup(checked);
			}
			break;
		case R.id.menu_grid_view:
		case R.id.menu_item_listview:
			// Saved before the switch, so the next onCreate opens in the same mode.
			mConfigManager.setGridViewEnabled(id == R.id.menu_grid_view);
			showView(id == R.id.menu_grid_view);
			break;
		case R.id.item_setting:
			startActivity(new Intent(this, Settings.class));
			break;
		case R.id.item_show_recover:
			startActivity(new Intent(this, AppRestoreManager.class));
			break;
		case R.id.menu_setting:
			showPinDialog();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The argument is the menu item id; any id other than name or size sorts by date. Each adapter
	 * type has its own sort methods, and the notify afterwards redraws the rows in the new order.
	 */
	private void sort(int by) {
		if (mAdapter instanceof UninstallerListAppAdapter) {
			UninstallerListAppAdapter adapter = (UninstallerListAppAdapter) mAdapter;
			if (by == R.id.sort_by_name) adapter.sortByName(); else if (by == R.id.sort_by_size) adapter.sortBySize(); else adapter.sortByDate();
		} else if (mAdapter instanceof UninstallerListAdapter) {
			UninstallerListAdapter adapter = (UninstallerListAdapter) mAdapter;
			if (by == R.id.sort_by_name) adapter.sortByName(); else if (by == R.id.sort_by_size) adapter.sortBySize(); else adapter.sortByDate();
		} else if (mAdapter instanceof UninstallerGridAppAdapter) {
			UninstallerGridAppAdapter adapter = (UninstallerGridAppAdapter) mAdapter;
			if (by == R.id.sort_by_name) adapter.sortByName(); else if (by == R.id.sort_by_size) adapter.sortBySize(); else adapter.sortByDate();
		} else {
			UninstallerGridAdapter adapter = (UninstallerGridAdapter) mAdapter;
			if (by == R.id.sort_by_name) adapter.sortByName(); else if (by == R.id.sort_by_size) adapter.sortBySize(); else adapter.sortByDate();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only the grid adapters are handled. List mode reaches here only through removeItem's grid
	 * branch, which it never takes.
	 */
	private PackInfoItem getInfo(int position) {
		if (mAdapter instanceof UninstallerGridAppAdapter) {
			return ((UninstallerGridAppAdapter) mAdapter).getInfo(position);
		}
		return ((UninstallerGridAdapter) mAdapter).getInfo(position);
	}

	/**
	 * List adapters delete by item. Grid adapters delete by index, so the row is found by identity
	 * (==), and the loop stops at the first match.
	 */
	private void removeItem(PackInfoItem item) {
		if (mAdapter instanceof UninstallerListAppAdapter) {
			((UninstallerListAppAdapter) mAdapter).deleteItem(item);
		} else if (mAdapter instanceof UninstallerListAdapter) {
			((UninstallerListAdapter) mAdapter).deleteItem(item);
		} else {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (getInfo(i) == item) {
					if (mAdapter instanceof UninstallerGridAppAdapter) {
						((UninstallerGridAppAdapter) mAdapter).deleteInfo(i);
					} else {
						((UninstallerGridAdapter) mAdapter).deleteInfo(i);
					}
					break;
				}
			}
		}
	}

	/**
	 * Launcher entries carry the package in activityInfo; entries from the all-packages list carry
	 * it in mPackageInfo.
	 */
	private static String packageName(PackInfoItem item) {
		return item.mResolveInfo != null ? item.mResolveInfo.activityInfo.packageName
				: item.mPackageInfo.packageName;
	}

	/**
	 * Each item is remembered before its ACTION_DELETE starts, so onResume can check it. Several
	 * items open several confirm screens, for example "package:com.example.notes" for the first
	 * item.
	 */
	private void uninstall(List<PackInfoItem> items) {
		for (PackInfoItem item : items) {
			mUninstalling.add(item);
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName(item))));
		}
	}

	/**
	 * Without a card, only the toast appears and nothing is written. The version setting and the
	 * target path are read once per call. The count includes only the copies FileManager reports
	 * as done: three checked items with one failure gives "2 app(s) backed up".
	 */
	private void backup(List<PackInfoItem> items) {
		if (!MediaListener.isSDCardAvailable()) {
			Toast.makeText(this, R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean differentVersion = mConfigManager.getDifferentVersionEnabled();
		String path = mConfigManager.getDefinedPath();
		int count = 0;
		for (PackInfoItem item : items) {
			boolean done = item.mResolveInfo != null
					? FileManager.backupOneApkFile(item.mResolveInfo, mPackageManager, differentVersion, path)
					: FileManager.backupOneApkFile(item.mPackageInfo, mPackageManager, differentVersion, path);
			if (done) {
				count++;
			}
		}
		Toast.makeText(this, count + " app(s) backed up", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The box starts from the stored setting and is saved only on OK; dismissing the dialog leaves
	 * the setting as it was.
	 */
	private void showPinDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.setting_dialog, null);
		final CheckBox pin = (CheckBox) view.findViewById(R.id.setting_checkbox);
		pin.setChecked(mConfigManager.getPinToNotiBarEnabled());
		new AlertDialog.Builder(this).setTitle(R.string.pin_to_noti).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mConfigManager.setPinToNotiBarEnabled(pin.isChecked());
					}
				}).show();
	}
}
