/*
 * Shows and edits the signed-in user's accommodation alert dates, kept as a list of yyyyMMdd
 * strings under user_profile/<uid>/accomodation_alert_definitions in the Firebase Realtime
 * Database. A value listener attached at creation rebuilds the adapter's list from the stored
 * strings, keeps only the ones that parse, and always appends one "add" row at the end. The
 * adapter then changes that list in memory: the add row inserts a today-dated item, a date row can
 * be removed, or its date changed through a picker. The save button writes every date item back,
 * replacing the stored node, and the listener is detached in onDestroy.
 */
package org.telvania.garuda.accomodation;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.telvania.garuda.R;
import org.telvania.garuda.SplashScreen;
import org.telvania.garuda.Utils;
import org.telvania.garuda.common.BaseActivity;

public class AccomodationAlertsActivity extends BaseActivity {

    /**
     * Both formats use Locale.US so digits and month names do not follow the device locale.
     * yyyyMMdd is the form stored in the database and in AlertItemDataHolder.date; the other is
     * for display only, with the day's own suffix put in place of "th".
     */
    private static final DateFormat DF_YYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final DateFormat DF_DDMMMYYYY = new SimpleDateFormat("dd'th' MMM yyyy", Locale.US);
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    private View saveButton;
    private Button submitButton;
    private ProgressBar progressBar;
    /**
     * Kept so onDestroy can detach the same listener from the same reference; both stay null when
     * no user was signed in, which the null check there relies on.
     */
    private DatabaseReference alertDefinitionsDbRef;
    private ValueEventListener alertDefinitionsListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accomodation_alerts_activity);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.accomodation_title);
        }

        recyclerView = findViewById(R.id.alert_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new RecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);
        saveButton = findViewById(R.id.submit);
        // A click sends the adapter's current date items to the database and then opens a
        // confirmation dialog.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlertInfoInFirebase();
                new AlertDialog.Builder(AccomodationAlertsActivity.this)
                        .setTitle("Alerts saved successfully.")
                        .setPositiveButton("Ok", null)
                        .create()
                        .show();
            }
        });
        progressBar = findViewById(R.id.progress_bar);
        // Called last so that progressBar and adapter are already assigned before any listener
        // callback uses them.
        readAlertsAndUpdateUI();
    }

    /**
     * With no signed-in user, this asks the user to register instead of reading. Otherwise the
     * listener stays attached until onDestroy, so every later change to the node rebuilds the list.
     */
    private void readAlertsAndUpdateUI() {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user == null) {
            showNoUserAndRedirectThemToSplashScreen();
        } else {
            // The bar stays visible until the first onDataChange or onCancelled hides it.
            progressBar.setVisibility(View.VISIBLE);
            final String userId = user.getUid();
            alertDefinitionsDbRef = FirebaseDatabase.getInstance().getReference().child("user_profile").child(userId)
                    .child("accomodation_alert_definitions");
            alertDefinitionsListener = alertDefinitionsDbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing first matters because this callback runs again on every change to
                    // the node, including the activity's own saves; without it, rows would pile up
                    // on each update.
                    adapter.clear();
                    // saveAlertInfoInFirebase stores a plain list of strings, so the value is cast
                    // straight to List<String>; Firebase gives null when the node is absent, which
                    // leaves only the add row.
                    List<String> dates = (List<String>) dataSnapshot.getValue();
                    if (dates != null) {
                        for (String date : dates) {
                            // Drops null, empty and unparseable entries, so every row built here
                            // holds a string that the yyyyMMdd formatter accepted.
                            if (isValidAlertDate(date)) {
                                adapter.addAlertItem(new AlertItemDataHolder(date));
                            }
                        }
                    }
                    // Appended after all date items so the add row is always last; the insert in
                    // onBindViewHolder uses its position to put new items just before it.
                    adapter.addAlertItemAdd();
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // The bar is hidden before the error dialog, which finishes the activity when
                    // dismissed.
                    progressBar.setVisibility(View.GONE);
                    showDialogForCouldNotReadAlertInfo(databaseError);
                }
            });
            Log.i("XXX", "FirebaseUser=" + user.getEmail() + " UID=" + user.getUid());
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no user was signed in at creation, in which case nothing was attached.
        if (alertDefinitionsListener != null) {
            alertDefinitionsDbRef.removeEventListener(alertDefinitionsListener);
        }
        super.onDestroy();
    }

    /**
     * SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over instead
     * of failing; a null or empty string, or one whose start cannot be read as a date, gives
     * false.
     */
    private boolean isValidAlertDate(String date) {
        boolean valid = false;
        if (date != null && !date.isEmpty()) {
            try {
                DF_YYYYMMDD.parse(date);
                valid = true;
            } catch (ParseException e) {
                // ignore
            }
        }
        return valid;
    }

    /**
     * Collects every AlertItemDataHolder in display order, skipping the add row, and writes the
     * list with setValue, which replaces whatever was stored under the node. A new row saved
     * without being edited stores the today's date it was created with. Does nothing without a
     * signed-in user.
     */
    private void saveAlertInfoInFirebase() {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            List<String> alertDates = new ArrayList<>();
            for (RecyclerViewItemInterface item : adapter.alertList) {
                if (item instanceof AlertItemDataHolder) {
                    String alertDate = ((AlertItemDataHolder) item).date;
                    Log.i("XXX", "alertDate=" + alertDate);
                    alertDates.add(alertDate);
                }
            }
            final DatabaseReference alertDbRef = FirebaseDatabase.getInstance().getReference()
                    .child("user_profile").child(user.getUid()).child("accomodation_alert_definitions");
            alertDbRef.setValue(alertDates);
        }
    }

    /**
     * Ok opens SplashScreen with an action and a MODE extra marking that the request comes from
     * alerts; Cancel finishes this activity.
     */
    private void showNoUserAndRedirectThemToSplashScreen() {
        new AlertDialog.Builder(this)
                .setTitle("You are not registered, please register to use alerts. ")
                .setMessage("Redirecting to registration.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AccomodationAlertsActivity.this, SplashScreen.class);
                        intent.setAction("registerFromAlerts");
                        intent.putExtra(SplashScreen.MODE, SplashScreen.COMING_FROM_ALERTS);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Ok finishes the activity, since there is no list to show.
     */
    private void showDialogForCouldNotReadAlertInfo(DatabaseError databaseError) {
        Log.w("XXX", "Firebase database error." + databaseError);
        new AlertDialog.Builder(this)
                .setTitle("Could not read alert info")
                .setMessage("Please check your internet connection")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Holds a mixed list of AlertItemDataHolder rows and one AddAlertDataHolder row; each entry's
     * class picks its view type, and every click handler edits alertList directly and then redraws
     * all rows with notifyDataSetChanged.
     */
    private static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_ADD_NEW_ITEM = 1;
        private List<RecyclerViewItemInterface> alertList;
        /**
         * Passed as the context of DatePickerDialog.
         */
        private final Activity activity;

        public RecyclerViewAdapter(Activity activity) {
            this.activity = activity;
            alertList = new ArrayList<>();
        }

        public void clear() {
            alertList.clear();
        }

        public void addAlertItem(AlertItemDataHolder alertItemDataHolder) {
            alertList.add(alertItemDataHolder);
        }

        public void addAlertItemAdd() {
            alertList.add(new AddAlertDataHolder());
        }

        @Override
        public int getItemViewType(int position) {
            // Only the add row differs; any other entry is treated as a date row.
            RecyclerViewItemInterface recyclerViewItemInterface = alertList.get(position);
            int viewType = TYPE_ITEM;
            if (recyclerViewItemInterface instanceof AddAlertDataHolder) {
                viewType = TYPE_ADD_NEW_ITEM;
            }
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == TYPE_ADD_NEW_ITEM) {
                viewHolder = new AddAlertViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.special_darshan_add_alert_item, parent, false));
            } else {
                viewHolder = new AlertItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.special_darshan_alert_item, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder givenHolder, final int position) {
            // A tap inserts a today-dated item at the add row's own position, pushing the add row
            // down one place: with [A, B, add], a tap at position 2 gives [A, B, new, add].
            if (getItemViewType(position) == TYPE_ADD_NEW_ITEM) {
                AddAlertViewHolder viewHolder = (AddAlertViewHolder) givenHolder;
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecyclerViewAdapter.this.alertList.add(position, new AlertItemDataHolder());
                        RecyclerViewAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                // Any entry that is not the add row is taken to be an AlertItemDataHolder.
                final AlertItemDataHolder dataHolder = (AlertItemDataHolder) alertList.get(position);
                final AlertItemViewHolder viewHolder = (AlertItemViewHolder) givenHolder;
                viewHolder.updateDate(dataHolder.date);
                viewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Removes the entry at the position this row had when it was bound, then
                        // redraws all rows, which rebinds every listener with the current
                        // positions.
                        RecyclerViewAdapter.this.alertList.remove(position);
                        RecyclerViewAdapter.this.notifyDataSetChanged();
                    }
                });
                viewHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Today's date is the fallback when the stored string cannot be split into
                        // numbers. Its month is made 1-12 like the stored one.
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                        Log.i("XXX", " Date=" + dataHolder.date);
                        // The string is cut at fixed offsets 0-4, 4-6 and 6-8 into year, 1-12
                        // month and day; only NumberFormatException falls back to today's date.
                        try {
                            year = Integer.parseInt(dataHolder.date.substring(0,4));
                            month = Integer.parseInt(dataHolder.date.substring(4,6));
                            day = Integer.parseInt(dataHolder.date.substring(6, 8));
                        } catch (NumberFormatException ex) {
                            Log.i("XXX", "Exception " + ex + " Date=" + dataHolder.date);
                        }
                        // DatePickerDialog uses months 0-11, so month - 1 goes in here and month +
                        // 1 comes back out in onDateSet.
                        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                Log.i("XXX", "Date "+year+":"+month+":"+day);
                                // %04d%02d%02d pads to the same eight-digit yyyyMMdd form the
                                // database and isValidAlertDate use; the holder is changed in
                                // place, so the new date reaches the database only on the next
                                // save.
                                dataHolder.date = String.format(Locale.US, "%04d%02d%02d", year, month+1, day);
                                // Only this row's text is refreshed; the list is not redrawn.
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

    /**
     * Marker type that lets alertList hold both date rows and the add row.
     */
    private interface RecyclerViewItemInterface {
    }

    private static class AlertItemDataHolder implements RecyclerViewItemInterface {
        /**
         * Separate formatter used only to stamp new items with today's date in yyyyMMdd form.
         */
        private static final DateFormat DF = new SimpleDateFormat("yyyyMMdd", Locale.US);
        /**
         * Mutable so the date picker can change it in place; saveAlertInfoInFirebase reads it
         * directly.
         */
        private String date;

        /**
         * Used by the add row, so a new item starts on today's date.
         */
        AlertItemDataHolder() {
            date = DF.format(new Date());
        }

        /**
         * Stored as given; readAlertsAndUpdateUI checks it with isValidAlertDate before calling
         * this.
         */
        AlertItemDataHolder(String date) {
            this.date = date;
        }
    }

    /**
     * Carries no data; its class alone marks the single add row.
     */
    private static class AddAlertDataHolder implements RecyclerViewItemInterface {
    }

    private static class AlertItemViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private ImageView removeIcon;

        public AlertItemViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.alert_date);
            removeIcon = itemView.findViewById(R.id.remove_alert);
        }

        /**
         * Parses the stored yyyyMMdd string, formats it for display and passes it to
         * Utils.withDayOfMonthSuffix; a string that cannot be parsed shows as blank text instead
         * of throwing.
         */
        public void updateDate(String date) {
            try {
                dateTextView.setText(Utils.withDayOfMonthSuffix(DF_DDMMMYYYY.format(DF_YYYYMMDD.parse(date))));
            } catch (ParseException e) {
                dateTextView.setText("");
            }
        }
    }

    /**
     * Needs no fields, because onBindViewHolder sets the click listener on the whole itemView.
     */
    private static class AddAlertViewHolder extends RecyclerView.ViewHolder {
        public AddAlertViewHolder(View itemView) {
            super(itemView);
        }

    }

}
