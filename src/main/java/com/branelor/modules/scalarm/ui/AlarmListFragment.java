/*
 * Shows the alarms stored in one named alarm database as a list and lets the user create, edit,
 * switch and bulk-delete them, keeping the scheduler, the database and the adapter in step.
 * onCreate reads the page and database names from the arguments, and onCreateView builds the list
 * and the floating add button. ManageAlarmActivity is started with request code 1 for a new alarm
 * or 2 for an existing one, and onActivityResult applies the returned change to the in-memory list
 * and the adapter. A selection change reported by the adapter starts a contextual action mode
 * through actionModeCallback, which deletes the checked rows after a confirmation dialog.
 * Selection mode, checked positions and the list are saved and restored across recreation.
 */
package com.branelor.modules.scalarm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelor.App;
import com.branelor.BaseFragment;
import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.adapter.AlarmAdapter;
import com.branelor.modules.scalarm.listener.AdapterListener;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.utils.AlarmDbNames;
import com.branelor.modules.scalarm.utils.AlarmScheduler;
import com.branelor.modules.scalarm.utils.customfloatingactionsmenu.CustomFloatingActionsMenu;
import com.branelor.modules.scalarm.utils.customfloatingactionsmenu.SCAlarmFloatingActionButton;
import com.branelor.modules.scalarm.utils.database.AlarmDatabase;
import com.branelor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmListFragment extends BaseFragment {

    public static final String TAG = AlarmListFragment.class.getSimpleName();

    /**
     * In-memory alarm list shared with the adapter. It stays null until the first createAdapter or
     * a restore, and is replaced by onResume reloads, selection callbacks and restore.
     */
    private List<ManageAlarmData> alarms = null;
    /**
     * Adapter positions of the currently checked rows. Its size is shown in the action mode title,
     * and it is emptied whenever the action mode is destroyed.
     */
    private List<Integer> deletePositions;
    /**
     * Alarms resolved from deletePositions at delete or save time, so that positions are turned
     * into objects before any row is removed.
     */
    private List<ManageAlarmData> selectedAlarms;
    /**
     * True only while the contextual action mode is open. It is set by onCreateActionMode and
     * cleared by onDestroyActionMode, and while it is true, row clicks and switches do not edit or
     * schedule anything.
     */
    private Boolean selectableMode = false;
    private RecyclerView recyclerView;
    private ActionMode actionMode;
    private CustomFloatingActionsMenu multipleActionsMenu;
    private TextView emptyView;
    private AlarmAdapter adapter;
    private AlarmDatabase alarmDatabase;
    private String pageId;
    private String databaseName;
    /**
     * Kept as a field so showMessage can cancel the previous message; quick switch toggles then
     * replace each other rather than queue up.
     */
    private Toast toast;

    private List<ManageAlarmData> alarmsFromCursor(Cursor cursor) {
        // Turns every row of the cursor into a ManageAlarmData through AlarmScheduler.readAlarms.
        return AlarmScheduler.readAlarms(cursor);
    }

    private void showMessage(String message) {
        toast.cancel();
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.scalarm_fragment_start_page, container, false);
        // New selection lists are made each time the view is built; onActivityCreated may replace
        // them with saved ones right after.
        deletePositions = new ArrayList<>();
        selectedAlarms = new ArrayList<>();
        multipleActionsMenu = (CustomFloatingActionsMenu) rootView.findViewById(
                R.id.scalarm_multiple_actions);
        SCAlarmFloatingActionButton addButton = (SCAlarmFloatingActionButton) rootView.findViewById
                                    (R.id.scalarm_action_add);
        LinearLayout showAllListTitle = (LinearLayout) rootView.findViewById
                                    (R.id.scalarm_ll_start_page_logo);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.scalarm_rv_alarm_list);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        emptyView = (TextView) rootView.findViewById(R.id.emptyView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fragment restored in selection mode skips building the adapter here; onResume still
        // calls initAdapter before the list is shown.
        if(!selectableMode){
            initAdapter();
        }


        // For navigation style 7, the floating menu is pinned bottom-right with 8 dp right and 64
        // dp bottom margins, and the list gets 135 dp of bottom padding. Without an activity, the
        // params carry no margins or rules but are still applied.
        if (App.appInfo.getNavigationStyle() == 7) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (getActivity() != null) {
                params.setMargins(0, 0, DisplayUtils.dpToPx(getActivity(), 8.0F), DisplayUtils.dpToPx(getActivity(), 64.0F));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                recyclerView.setPadding(0, 0, 0, DisplayUtils.dpToPx(getActivity(), 135.0F));
            }

            multipleActionsMenu.setLayoutParams(params);
        }
        // Collapses an open floating menu first, then asks for a new alarm with request code 1;
        // the answer arrives in onActivityResult.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multipleActionsMenu.isExpanded()) {
                    multipleActionsMenu.collapse();
                }
                Intent intent = new Intent(getActivity(), ManageAlarmActivity.class);
                intent.putExtra("DATA_BASE_NAME", databaseName);
                intent.putExtra("REQUEST_CODE", 1);
                intent.putExtra("PAGE_ID", pageId);
                startActivityForResult(intent, 1);
            }
        });
        // Tapping the title only redraws rows from the current list, without reading the database.
        showAllListTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * Builds a fresh adapter on every call and then switches between the list and the empty text.
     * It runs from onCreateView and from every onResume.
     */
    public void initAdapter() {
        recyclerView.setAdapter(createAdapter());
        updateEmptyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 opens an existing alarm, request code 1 creates a new one
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data!= null && data.getBooleanExtra("DELETE_THIS_ALARM", false)) {
                    // A missing position or id comes back as -1. The scheduled alarm is cancelled
                    // first, and if that fails or the position is missing, nothing else changes.
                    int position = data.getIntExtra("DELETE_ITEM_POSITION", -1);
                    long dbId = data.getLongExtra("ALARM_DB_ID", -1L);
                    if (!AlarmScheduler.cancelAlarm(getActivity(), (int)dbId) || position <= -1) return;
                    if (getActivity() != null) {
                        // The database is read again and the row at the returned position gives
                        // the id to delete. For example, position 2 deletes the third alarm in
                        // cursor order, so the cursor order must match the adapter order.
                        Cursor cursor = alarmDatabase.getAlarmsCursor();
                        List<ManageAlarmData> alarmList = alarmsFromCursor(cursor);
                        alarmDatabase.deleteAlarm(alarmList.get(position).getId());
                        adapter.removeAlarm(position);
                        if(cursor != null && !cursor.isClosed())
                            cursor.close();
                    }
                    updateEmptyView();
                }
            } else if (resultCode == 1) {
                if(data == null)return;
                ManageAlarmData alarmData = data.getParcelableExtra("MANAGE_ALARM_DATA");
                if (!data.getBooleanExtra("MODIFY_THIS_ALARM", false)) return;
                int position = data.getIntExtra("MODIFY_ITEM_POSITION", -1);
                // With no position, the adapter reloads everything instead of updating one row.
                if (position <= -1) {
                    adapter.reload();
                    return;
                }
                // The edited alarm replaces the old one in place. The list is pushed to the
                // adapter, and only that one row is redrawn.
                alarms.set(position, alarmData);
                adapter.setAlarms(alarms);
                if (getActivity() == null) return;
                adapter.refreshAlarm(position);
            }
        } else if (requestCode == 1 && resultCode == 1) {
            ManageAlarmData alarmData = data.getParcelableExtra("MANAGE_ALARM_DATA");
            alarms.add(alarmData);
            adapter.setAlarms(alarms);
            if (!data.getBooleanExtra("MODIFY_THIS_ALARM", false)) return;
            int position = data.getIntExtra("MODIFY_ITEM_POSITION", -1);
            if (position <= -1 || getActivity() == null) return;
            adapter.refreshAlarm(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Context context = getActivity();
        Bundle args = getArguments();

        // Without arguments, pageId and databaseName stay null, and AlarmDatabase is then opened
        // with a null name.
        if (args != null) {
            pageId = args.getString("PAGE_ID");
            databaseName = args.getString("DATA_BASE_NAME");
            String databaseKey = args.getString("DATA_BASE_INDEX");
            String preferenceDatabaseName = args.getString("PREFERENCE_DB_NAME");
            if (context != null ) {
                // The names are stored only when an activity is attached, because the save needs a
                // context.
                AlarmDbNames.saveDatabaseNames(preferenceDatabaseName, databaseName, databaseKey, context);
            }
        }

        alarmDatabase = new AlarmDatabase(context, databaseName);
        toast = new Toast(getActivity());
        // Selection mode is read before the view is built so a restored fragment skips initAdapter
        // in onCreateView.
        if (savedInstanceState != null) {
            selectableMode = savedInstanceState.getBoolean("SELECTABLE_MODE");
        }
        super.onCreate(savedInstanceState);
    }

    public AlarmAdapter createAdapter() {
        final Context context = getActivity();
        Cursor cursor = alarmDatabase.getAlarmsCursor();
        // A count of -1 gives an adapter built with no list.
        if (cursor.getCount() == -1) {
            adapter = new AlarmAdapter();
        } else {
            // Only the first build reads the database. Later builds reuse alarms, so rows keep any
            // selection flags set by onSaveInstanceState or a restore.
            if (alarms == null) {
                List<ManageAlarmData> data = alarmsFromCursor(cursor);
                if(!cursor.isClosed())
                    cursor.close();
                alarms = data;
                adapter = new AlarmAdapter(alarms);
            } else {
                cursor.close();
                adapter = new AlarmAdapter(alarms);
            }
        }
        adapter.notifyDataSetChanged();
        adapter.setAdapterListener(new AdapterListener() {
            @Override
            public void onSelectionChanged(int position, int listSize, int selectedCount, boolean isChecked, List<ManageAlarmData> alarms) {
                if (!selectableMode) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    if (activity != null) {
                        activity.startSupportActionMode(actionModeCallback);
                    }
                }
                if (multipleActionsMenu.getVisibility() == View.VISIBLE) {
                    multipleActionsMenu.setVisibility(View.GONE);
                }
                AlarmListFragment.this.alarms = alarms;
                List<Integer> deletePositions = AlarmListFragment.this.deletePositions;
                if (isChecked) {
                    deletePositions.add(position);
                    if (context != null) {
                        // For example, checking positions 0 and then 3 gives deletePositions [0,
                        // 3] and a title of "2" followed by the selected text.
                        actionMode.setTitle(deletePositions.size() + " " + context.getResources()
                                .getString(R.string.scalarm_selected));
                    }
                } else {
                    int deleteListCount = deletePositions.size();
                    if (deleteListCount > 0) {
                        // The cast makes remove take the value, not an index: removing 3 from [0,
                        // 3] leaves [0], while remove(3) as an index would be out of range.
                        deletePositions.remove((Integer) position);
                        if (context != null) {
                            actionMode.setTitle(deletePositions.size() + " " + context.getResources()
                                    .getString(R.string.scalarm_selected));
                        }
                        // Unchecking the last checked row ends the action mode, which clears
                        // selection state through onDestroyActionMode.
                        if (deletePositions.size() == 0) {
                            actionMode.finish();
                        }
                    } else {
                        // An uncheck with nothing recorded is ignored, so the title and mode stay
                        // as they are.
                        return;
                    }
                }
            }

            @Override
            public void onAlarmClick(ManageAlarmData alarmData, int position) {
                if (!selectableMode) {
                    if (multipleActionsMenu.isExpanded()) {
                        multipleActionsMenu.collapse();
                    }
                    // The position is sent as ITEM_POSITION with request code 2, and the edit or
                    // delete result is matched back to the row in onActivityResult.
                    Intent intent = new Intent(context, ManageAlarmActivity.class);
                    intent.putExtra("ITEM_POSITION", position);
                    intent.putExtra("MANAGE_ALARM_DATA", alarmData);
                    intent.putExtra("REQUEST_CODE", 2);
                    intent.putExtra("DATA_BASE_NAME", databaseName);
                    startActivityForResult(intent, 2);
                } else {
                    // In selection mode a click toggles the selection like a long click
                    recyclerView.findViewHolderForAdapterPosition(position).itemView.performLongClick();
                }
            }

            @Override
            public void onAlarmSwitched(ManageAlarmData alarmData, boolean mode, int position) {
                // Switch changes are ignored while in selection mode.
                if (!selectableMode) {
                    if (mode) {
                        // Scheduling uses the first parsed repeat day, and for a custom alarm of
                        // several days also the second; with no repeat days get(0) would throw.
                        List<Integer> days = AlarmScheduler.parseDays(alarmData.getRepeatDays());
                        int typeFlag = AlarmScheduler.getRepeatCode(alarmData.getRepeatType(), days.size(), alarmData.isDeleteAfter());
                        if (context == null) return;
                        // A second repeat day is passed only for repeat code 0 with more than one
                        // day, otherwise -1. Vibration is passed as 2 when on and 1 when off.
                        long alarmTime = AlarmScheduler.scheduleAlarm(context, typeFlag, alarmData.getHour(), alarmData.getMinute(), alarmData.getId(),
                                days.get(0), typeFlag == 0 && days.size() > 1 ? days.get(1) : -1, alarmData.getLabel(), alarmData.getVibrate() ? 2 : 1, databaseName);
                        // A scheduler result of -1 leaves the alarm disabled and unsaved.
                        if (alarmTime == -1) return;
                        alarmData.setEnabled(true);
                        // The snooze count is reset to -1 in both directions before the alarm is
                        // saved.
                        alarmData.setSnoozeCount(-1);
                        alarmDatabase.updateAlarm(alarmData);
                        String stateAlarm = context.getResources().getString(R.string.scalarm_alarm_on);
                        showMessage(stateAlarm);
                    } else {
                        // The alarm is marked disabled only if cancelling the scheduled alarm
                        // succeeds.
                        if (!AlarmScheduler.cancelAlarm(context, (int) alarmData.getId()))
                            return;
                        alarmData.setEnabled(false);
                        if (context == null) return;
                        alarmData.setSnoozeCount(-1);
                        alarmDatabase.updateAlarm(alarmData);
                        String stateAlarm = context.getResources().getString(R.string.scalarm_alarm_off);
                        showMessage(stateAlarm);
                    }
                }
            }
        });
        return adapter;
    }

    public void updateEmptyView() {
        // An adapter with no rows hides the list and shows emptyView, and the reverse when it has
        // rows. Both views must already exist, so this runs only after onCreateView.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mark the selected alarms so the selection survives recreation
        if (selectedAlarms != null) {
            if (selectedAlarms.size() > 0) {
                for (int i = 0; i < selectedAlarms.size(); i++) {
                    // indexOf finds each alarm by equals in the live list, and setSelected writes
                    // the flag into the list that is saved below.
                    alarms.get(alarms.indexOf(selectedAlarms.get(i))).setSelected(true);
                }
            } else {
                if(deletePositions != null){
                    // When nothing has been resolved yet, the checked positions are first turned
                    // into alarms through the adapter.
                    for(int i = 0; i < deletePositions.size(); i++){
                        selectedAlarms.add(adapter.getAlarm(deletePositions.get(i)));
                    }
                }
                for (int i = 0; i < selectedAlarms.size(); i++) {
                    alarms.get((alarms.indexOf(selectedAlarms.get(i)))).setSelected(true);
                }
            }
        }

        // Selection mode, checked positions and the whole alarm list are saved so onActivityCreated can restore
        // them; the casts hold only while both fields are ArrayList instances.
        outState.putBoolean("SELECTABLE_MODE", selectableMode);
        outState.putIntegerArrayList("DELETE_POSITION_LIST", (ArrayList<Integer>) deletePositions);
        outState.putParcelableArrayList("ALARM_LIST", (ArrayList<? extends Parcelable>) alarms);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restoring selection mode reopens the action mode; actionMode must be set by the
            // callback's create method before the title is written, or setTitle is called on null.
            selectableMode = savedInstanceState.getBoolean("SELECTABLE_MODE");
            // The restored lists replace the fresh ones from onCreateView. selectedAlarms is not
            // saved; the selected flags inside the restored alarms carry that state.
            deletePositions = savedInstanceState.getIntegerArrayList("DELETE_POSITION_LIST");
            alarms = savedInstanceState.getParcelableArrayList("ALARM_LIST");

            if (selectableMode) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) {
                    activity.startSupportActionMode(actionModeCallback);
                    actionMode.setTitle(deletePositions.size() + " " + getActivity().getResources().getString(R.string.scalarm_selected));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is closed when the fragment is destroyed; onResume reopens it if needed.
        alarmDatabase.close();
    }

    @Override
    public void onResume() {
        Context context = getActivity();
        // Lists and the database may be null here if the fragment is resumed after onDestroy closed the
        // database or after restore replaced the lists.
        if (deletePositions == null) {
            deletePositions = new ArrayList<>();
        }
        if (selectedAlarms == null) {
            selectedAlarms = new ArrayList<>();
        }
        if (alarmDatabase == null) {
            alarmDatabase = new AlarmDatabase(context, databaseName);
        }
        // Outside selection mode, the list is read from the database again on every resume, so
        // changes saved elsewhere show up. In selection mode, the restored list and its flags are
        // kept.
        if (context != null && !selectableMode) {
            List<ManageAlarmData> alarmDatas = alarmsFromCursor(alarmDatabase.getAlarmsCursor());
            alarms = alarmDatas;
            adapter.setAlarms(alarmDatas);
        }
        // A new adapter is built over alarms, so the setAlarms call above on the old adapter only
        // matters until this replaces it.
        initAdapter();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Drives the contextual delete mode. Creation records the mode and turns on selection, the
     * single menu action asks for confirmation, and destruction resets every piece of selection
     * state.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so the selection callbacks can update the title and finish the mode later.
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.scalarm_multi_deleting_menu, menu);
            selectableMode = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu did not change on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any menu item opens the confirmation dialog. Returning true marks the click as
            // handled even when no activity is attached and no dialog appears.
            if (getActivity() != null){
                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getResources().getString(R.string.scalarm_deletion_alert_dialog_title))
                        .setMessage(getActivity().getResources().getString(R.string.scalarm_deletion_alert_dialog_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions are turned into alarms before any row is removed, so
                                // every position still points at the row the user checked.
                                for(int i = 0; i < deletePositions.size(); i++){
                                    selectedAlarms.add(adapter.getAlarm(deletePositions.get(i)));
                                }
                                for(int i = 0; i < selectedAlarms.size(); i++){
                                    // An alarm is deleted from the database only when its
                                    // scheduled alarm was cancelled.
                                    if(AlarmScheduler.cancelAlarm(getActivity(),(int) selectedAlarms.get(i).getId())){
                                        alarmDatabase.deleteAlarm(selectedAlarms.get(i).getId());
                                    }
                                }
                                adapter.removeAlarms(selectedAlarms);
                                updateEmptyView();
                                // The destroy callback is run directly to clear selection state,
                                // then finish ends the mode.
                                actionModeCallback.onDestroyActionMode(actionMode);
                                actionMode.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining clears the selection and closes the mode without
                                // deleting anything.
                                actionModeCallback.onDestroyActionMode(actionMode);
                                actionMode.finish();
                            }
                        })
                        .show();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Every alarm's selected flag is cleared, both selection lists are emptied, selection
            // mode ends and the floating menu is shown again. The dialog buttons call this
            // directly, and finish runs it a second time, when the state is already cleared.
            for (int i = 0; i < alarms.size(); i++) {
                alarms.get(i).setSelected(false);
            }
            adapter.setAlarms(alarms);
            selectedAlarms.clear();
            deletePositions.clear();
            selectableMode = false;
            adapter.notifyDataSetChanged();
            if (multipleActionsMenu.getVisibility() == View.GONE) {
                multipleActionsMenu.setVisibility(View.VISIBLE);
            }
        }
    };
}
