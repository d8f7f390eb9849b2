/*
 * Lets a signed-in user keep a list of seva alerts, each a seva type and a date, stored under
 * user_profile/<uid>/seva_alert_definitions as one list of yyyyMMdd strings per seva key. On every
 * resume readAlertsAndUpdateUI attaches a database listener that rebuilds the adapter's alertList
 * from the stored lists and appends one add row, and onPause detaches it. Rows are edited in
 * place: the spinner and date picker write straight into each AlertItemDataHolder, the add row
 * inserts a new holder and the remove icon deletes one. The save button then groups alertList by
 * seva key and overwrites or removes every known key, which fires the attached listener and
 * rebuilds the list from what was written.
 */
package org.telvania.garuda.seva;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.telvania.garuda.R;
import org.telvania.garuda.SplashScreen;
import org.telvania.garuda.Utils;
import org.telvania.garuda.common.BaseActivity;

public class SevaAlertsActivity extends BaseActivity {
    /**
     * Storage and parsing format for every alert date, e.g. 15 March 2024 is "20240315"; this same
     * string is what gets written to the database and read back.
     */
    private static final DateFormat DF_YYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /**
     * Display format only. updateDate puts the day's own suffix in place of the "th".
     */
    private static final DateFormat DF_DDMMMYYYY = new SimpleDateFormat("dd'th' MMM yyyy", Locale.US);

    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private Button saveButton;
    private ProgressBar progressBar;
    /**
     * Set on each readAlertsAndUpdateUI call and kept so onPause detaches the listener from the
     * same reference it was added to.
     */
    private DatabaseReference alertDefinitionsDbRef;
    /**
     * Non-null only while a listener is attached, from readAlertsAndUpdateUI until the next
     * onPause.
     */
    private ValueEventListener alertDefinitionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seva_alerts_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.seva_title);
        }

        recyclerView = findViewById(R.id.alert_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter takes the activity so it can load the seva_types string array for each row's
        // spinner and open date pickers.
        adapter = new RecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);

        saveButton = findViewById(R.id.submit);
        // saveAlertInfoInFirebase writes alertList as it stands, so edits made in the rows reach
        // the database only through this button.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlertInfoInFirebase();
                new AlertDialog.Builder(SevaAlertsActivity.this).setTitle("Alerts saved successfully.").setPositiveButton("Ok", null).create().show();
            }
        });

        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the activity, not only after onCreate, so the list is re-read
        // each time and the signed-in user is checked again.
        readAlertsAndUpdateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume attaches a new listener, so this one goes.
        if (alertDefinitionsListener != null) {
            alertDefinitionsDbRef.removeEventListener(alertDefinitionsListener);
            alertDefinitionsListener = null;
        }
    }

    /**
     * Without a signed-in user it only shows the register dialog and attaches nothing, so onPause
     * finds no listener to remove.
     */
    private void readAlertsAndUpdateUI() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            showNoUserAndRedirectThemToSplashScreen();
            return;
        }

        // Hidden again in both onDataChange and onCancelled.
        progressBar.setVisibility(View.VISIBLE);
        String userId = currentUser.getUid();
        alertDefinitionsDbRef = FirebaseDatabase.getInstance().getReference().child("user_profile")
                .child(userId).child("seva_alert_definitions");

        // The listener stays attached until onPause and fires again on every change under this
        // path, each time rebuilding the whole list.
        alertDefinitionsListener = alertDefinitionsDbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first also drops the previous add row, so each rebuild ends with
                // exactly one add row from addAlertItemAdd.
                adapter.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String sevaFirebaseKey = child.getKey();
                    // A key SevaUtils does not know gives null here; such rows are still listed,
                    // and updateSevaType leaves their spinner as it is.
                    Integer sevaType = SevaUtils.sevaFirebaseKeyToSevaNumber(sevaFirebaseKey);
                    List<String> dates = child.getValue(new GenericTypeIndicator<List<String>>() {
                    });

                    // A child with no list value yields null and adds no rows; dates failing
                    // isValidAlertDate are skipped, so they are also absent from alertList when it
                    // is next saved.
                    if (dates != null) {
                        for (String s : dates) {
                            if (isValidAlertDate(s)) {
                                adapter.addAlertItem(new AlertItemDataHolder(sevaType, s));
                            }
                        }
                    }
                }

                adapter.addAlertItemAdd();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                showDialogForCouldNotReadAlertInfo(databaseError);
            }
        });
    }

    /**
     * True when DF_YYYYMMDD can parse the string; null and empty strings are rejected before
     * parsing is tried.
     */
    private boolean isValidAlertDate(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }

        try {
            DF_YYYYMMDD.parse(s);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Does nothing when no user is signed in. Rows are grouped by key in list order, e.g. rows (4,
     * "20240101") and (4, "20240105") give {"Archana": ["20240101", "20240105"]}.
     */
    private void saveAlertInfoInFirebase() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        // Update the seva dates.
        Map<String, List<String>> firebaseData = new HashMap<>();
        // Only AlertItemDataHolder entries are saved; the add row fails the instanceof check and
        // is skipped.
        for (RecyclerViewItemInterface item : adapter.alertList) {
            if (item instanceof AlertItemDataHolder) {
                AlertItemDataHolder alertItemData = (AlertItemDataHolder) item;
                String firebaseKey = SevaUtils.sevaNumberToFirebaseKey(alertItemData.sevaType);
                List<String> dates = firebaseData.get(firebaseKey);
                if (dates == null) {
                    firebaseData.put(firebaseKey, new ArrayList<String>());
                    dates = firebaseData.get(firebaseKey);
                }
                dates.add(alertItemData.date);
            }
        }

        DatabaseReference alertDbRef = FirebaseDatabase.getInstance().getReference().child("user_profile")
                .child(currentUser.getUid()).child("seva_alert_definitions");
        // Every key SevaUtils knows is either written or removed, not only those present in
        // alertList, so a seva whose last row was deleted is cleared from the database; children
        // under other keys are left as they are.
        for (String firebaseSevaKey : SevaUtils.getAllFirebaseSevaKeys()) {
            List<String> newData = firebaseData.get(firebaseSevaKey);
            if (newData == null || newData.isEmpty()) {
                alertDbRef.child(firebaseSevaKey).removeValue();
            } else {
                alertDbRef.child(firebaseSevaKey).setValue(newData);
            }
        }
    }

    /**
     * OK opens SplashScreen with an action and a mode extra marking this screen as the source;
     * Cancel closes this activity instead.
     */
    private void showNoUserAndRedirectThemToSplashScreen() {
        new AlertDialog.Builder(this).setTitle("You are not registered, please register to use alerts. ").
                setMessage("Redirecting to registration.").
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SevaAlertsActivity.this, SplashScreen.class);
                        intent.setAction("registerFromAlerts");
                        intent.putExtra(SplashScreen.MODE, SplashScreen.COMING_FROM_ALERTS);
                        startActivity(intent);
                    }
                }).
                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * OK closes the activity, since there is no list to show.
     */
    private void showDialogForCouldNotReadAlertInfo(DatabaseError databaseError) {
        new AlertDialog.Builder(this).setTitle("Could not read alert info").
                setMessage("Please check your internet connection").
                setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Holds the views of one alert row; the listeners on them are set anew in every
     * onBindViewHolder, as holders are reused for other positions.
     */
    private static class AlertItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView dateTextView;
        private Spinner sevaTypeSpinner;
        private ImageView removeIcon;

        public AlertItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.dateTextView = itemView.findViewById(R.id.alert_date);
            this.sevaTypeSpinner = itemView.findViewById(R.id.seva_type);
            this.removeIcon = itemView.findViewById(R.id.remove_alert);
        }

        /**
         * Seva 1 selects spinner position 0, seva 4 position 3, and so on.
         */
        public void updateSevaType(Integer sevaType) {
            if (sevaType == null) {
                return;
            }
            sevaTypeSpinner.setSelection(SevaUtils.sevaNumberToSpinnerIndexPosition(sevaType));
        }

        /**
         * Example: "20240302" is formatted as "02th Mar 2024" before the suffix step; a string
         * DF_YYYYMMDD cannot parse shows as blank.
         */
        public void updateDate(String date) {
            try {
                Date dateObj = DF_YYYYMMDD.parse(date);
                dateTextView.setText(Utils.withDayOfMonthSuffix(DF_DDMMMYYYY.format(dateObj)));
            } catch (ParseException e) {
                dateTextView.setText("");
            }
        }
    }

    /**
     * The add row holds no views of its own; its click listener is set on itemView in
     * onBindViewHolder.
     */
    private static class AddAlertViewHolder extends RecyclerView.ViewHolder {
        public AddAlertViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter over alert rows plus one trailing add row. saveAlertInfoInFirebase reads alertList
     * directly, so this list is the data that gets saved.
     */
    private static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_ADD_NEW_ITEM = 1;

        /**
         * Alert rows in display and save order, with the AddAlertDataHolder last after each
         * rebuild.
         */
        private List<RecyclerViewItemInterface> alertList = new ArrayList<>();
        private final Activity activity;

        public RecyclerViewAdapter(Activity activity) {
            this.activity = activity;
        }

        public void clear() {
            alertList.clear();
        }

        public void addAlertItem(AlertItemDataHolder alertItemDataHolder) {
            alertList.add(alertItemDataHolder);
        }

        /**
         * Called once per rebuild, after all alert rows, so the add row is the last entry.
         */
        public void addAlertItemAdd() {
            alertList.add(new AddAlertDataHolder());
        }

        /**
         * Only AddAlertDataHolder maps to TYPE_ADD_NEW_ITEM; every other entry is treated as an
         * alert row.
         */
        @Override
        public int getItemViewType(int position) {
            RecyclerViewItemInterface item = alertList.get(position);
            if (item instanceof AddAlertDataHolder) {
                return TYPE_ADD_NEW_ITEM;
            }
            return TYPE_ITEM;
        }

        /**
         * Each of the two view types from getItemViewType gets its own layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_ADD_NEW_ITEM) {
                viewHolder = new AddAlertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.seva_add_alert_item, parent, false));
            } else if (viewType == TYPE_ITEM) {
                viewHolder = new AlertItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.seva_alert_item, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder givenHolder, final int position) {
            if (getItemViewType(position) == TYPE_ADD_NEW_ITEM) {
                AddAlertViewHolder viewHolder = (AddAlertViewHolder) givenHolder;
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inserting at the add row's own position puts the new alert just above
                        // it, e.g. with three alerts the add row sits at 3, the new alert goes to
                        // 3 and the add row moves to 4. The new holder carries today's date and
                        // seva 1.
                        alertList.add(position, new AlertItemDataHolder());
                        notifyDataSetChanged();
                    }
                });
            } else {
                final AlertItemDataHolder dataHolder = (AlertItemDataHolder) alertList.get(position);
                final AlertItemViewHolder viewHolder = (AlertItemViewHolder) givenHolder;

                viewHolder.updateDate(dataHolder.date);
                viewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing shifts every later entry up by one; notifyDataSetChanged
                        // rebinds the rows so their listeners capture the new positions.
                        alertList.remove(position);
                        notifyDataSetChanged();
                    }
                });

                Spinner sevaTypeSpinner = viewHolder.sevaTypeSpinner;
                // The spinner adapter is rebuilt from the seva_types array on each bind; its
                // positions are what SevaUtils converts to and from seva numbers.
                String[] sevaTypes = activity.getResources().getStringArray(R.array.seva_types);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, sevaTypes);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
                sevaTypeSpinner.setAdapter(adapter);
                // The selection is set before the listener below is attached; the listener then
                // writes any chosen position back into the holder, e.g. position 3 stores seva 4.
                viewHolder.updateSevaType(dataHolder.sevaType);
                sevaTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        dataHolder.sevaType = SevaUtils.sevaSpinnerPositionToSevaNumber(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // Nothing to do for now.
                    }
                });

                viewHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Falls back to today when the stored date cannot be parsed.
                        // Calendar.MONTH is zero-based, so it is made 1-12 like the stored month.
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        try {
                            // Example: "20240315" gives year 2024, month 3, day 15; the picker is
                            // then given month - 1, i.e. 2, because DatePickerDialog months are
                            // zero-based as well.
                            year = Integer.parseInt(dataHolder.date.substring(0, 4));
                            month = Integer.parseInt(dataHolder.date.substring(4, 6));
                            day = Integer.parseInt(dataHolder.date.substring(6, 8));
                        } catch (NumberFormatException e) {
                            // Do nothing
                        }

                        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // The picker's zero-based month is raised by one and every part
                                // zero-padded, e.g. 2024, 2, 5 becomes "20240305", the form
                                // DF_YYYYMMDD parses.
                                dataHolder.date = String.format(Locale.US, "%04d%02d%02d", year, month + 1, day);
                                viewHolder.updateDate(dataHolder.date);
                            }
                        }, year, month - 1, day);
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return alertList.size();
        }
    }

    private interface RecyclerViewItemInterface {
    }

    private static class AddAlertDataHolder implements RecyclerViewItemInterface {
    }

    /**
     * One alert row: the date as a yyyyMMdd string and the seva number as used by SevaUtils.
     */
    private static class AlertItemDataHolder implements RecyclerViewItemInterface {
        private String date;
        /**
         * Null when the row was read under a key SevaUtils does not know.
         */
        private Integer sevaType;

        /**
         * Used for rows added through the add row: today's date and seva 1, which the spinner
         * shows at position 0.
         */
        AlertItemDataHolder() {
            this.date = DF_YYYYMMDD.format(new Date());
            this.sevaType = 1;
        }

        AlertItemDataHolder(Integer sevaType, String date) {
            this.sevaType = sevaType;
            this.date = date;
        }
    }
}
