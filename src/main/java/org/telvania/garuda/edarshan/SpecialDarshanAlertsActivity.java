/*
 * Lets a signed-in user keep a list of alert dates. They are stored in the Firebase Realtime
 * Database under user_profile/<uid>/special_darshan_alert_definitions as a list of eight-digit
 * date strings. onCreate builds the toolbar, the list and the save button, then
 * readAlertsAndUpdateUI attaches a value listener that rebuilds the adapter from the stored list
 * whenever that node changes. Adding, removing or re-dating a row edits the adapter's alertList in
 * place and then calls saveAlertInfoInFirebase, which writes every date row back as one list. That
 * write changes the node, so the listener fires and the rows are rebuilt from storage. With no
 * signed-in user, a dialog offers to open the splash screen for registration instead.
 */
package org.telvania.garuda.edarshan;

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

public class SpecialDarshanAlertsActivity extends BaseActivity {
        private RecyclerView recyclerView;
        private Button saveButton;
        private ProgressBar progressBar;

        /**
         * Storage format is eight digits: year, then two-digit month, then two-digit day. The
         * display format turns these into day, "th", short month and year; updateDate puts the
         * day's own suffix in place of "th".
         */
        private static final DateFormat DF_YYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.US);
        private static final DateFormat DF_DDMMMYYYY = new SimpleDateFormat("dd'th' MMM yyyy", Locale.US);

        private RecyclerViewAdapter adapter;
        /**
         * Kept together with the listener so onDestroy can detach the listener from the same node
         * it was added to.
         */
        private DatabaseReference alertDefinitionsDbRef;
        private ValueEventListener alertDefinitionsListener;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.special_darshan_alerts_activity);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar= getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.special_darshan_alerts_title);
            }

            recyclerView = findViewById(R.id.alert_list);
            // A LinearLayoutManager with no orientation given lays the rows out as one vertical
            // list.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            adapter = new RecyclerViewAdapter(this);
            recyclerView.setAdapter(adapter);

            saveButton = findViewById(R.id.submit);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects every date row now in the adapter and writes them as the whole
                    // stored list, replacing what was there.
                    saveAlertInfoInFirebase();
                    new AlertDialog.Builder(SpecialDarshanAlertsActivity.this)
                        .setTitle("Alerts saved successfully.")
                        .setPositiveButton("Ok", null)
                        .create().show();
                }
            });
            progressBar = findViewById(R.id.progress_bar);
            // Must run after progressBar is found, because the read shows the progress bar while
            // it waits for data.
            readAlertsAndUpdateUI();
        }

        private void readAlertsAndUpdateUI() {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                Log.w("XXX", "Firebase user not found.");
                // No listener is attached on this path, so alertDefinitionsListener stays null and
                // onDestroy skips removal.
                showNoUserAndRedirectThemToSplashScreen();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                String firebaseUserId = user.getUid();
                alertDefinitionsDbRef = FirebaseDatabase.getInstance()
                        .getReference()
                        .child("user_profile")
                        .child(firebaseUserId)
                        .child("special_darshan_alert_definitions");
                // A value listener fires once with the current data and again after every later
                // change to this node, until onDestroy removes it.
                alertDefinitionsListener = alertDefinitionsDbRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Cleared first because this callback runs again on every
                                    // change; without it each update would append a second copy of
                                    // the rows.
                                    adapter.clear();
                                    // A missing node gives null, which leaves the list with only
                                    // the add row.
                                    List<String> dates = (List<String>) dataSnapshot.getValue();
                                    if (dates != null) {
                                        for (String dateString : dates) {
                                            // Null, empty or unparsable entries are dropped here,
                                            // so they disappear from storage the next time the
                                            // list is saved.
                                            if (isValidAlertDate(dateString)) {
                                                adapter.addAlertItem(new AlertItemDataHolder(dateString));
                                            }
                                        }
                                    }
                                    // Appended after all date rows so the add row sits at the
                                    // bottom of the list.
                                    adapter.addAlertItemAdd();
                                    adapter.notifyDataSetChanged();
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // Hidden on failure too, so the progress bar does not stay
                                    // visible behind the error dialog.
                                    progressBar.setVisibility(View.GONE);
                                    showDialogForCouldNotReadAlertInfo(databaseError);
                                }
                            });
                // Logged right after attaching; the data itself arrives later through
                // onDataChange.
                Log.i("XXX", "FirebaseUser=" + user.getEmail() + " UID=" + user.getUid());
            }

        }

        @Override
        protected void onDestroy() {
            // Null when no user was signed in, because the listener is only attached in
            // readAlertsAndUpdateUI's else branch.
            if (alertDefinitionsListener != null) {
                alertDefinitionsDbRef.removeEventListener(alertDefinitionsListener);
            }
            super.onDestroy();
        }

        private boolean isValidAlertDate(String dateString) {
            // Null and empty strings return false without trying to parse.
            if ((dateString != null) && !dateString.isEmpty()) {
                try {
                    // Only whether parsing succeeds matters; the resulting Date is discarded.
                    DF_YYYYMMDD.parse(dateString);
                    return true;
                } catch (ParseException e) {
                }
            }
            return false;
        }

        private void saveAlertInfoInFirebase() {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                List<String> alertDates = new ArrayList<>();
                // The instanceof check skips the add row, so only date strings are written, in the
                // order the rows appear.
                for (RecyclerViewItemInterface item: adapter.alertList) {
                    if (item instanceof AlertItemDataHolder) {
                        String alertDate = ((AlertItemDataHolder) item).date;
                        alertDates.add(alertDate);
                    }
                }
                DatabaseReference alertDbRef =
                        FirebaseDatabase.getInstance()
                                .getReference().child("user_profile").child(user.getUid())
                                .child("special_darshan_alert_definitions");
                // Writes the list as the node's whole value, so a removed row is gone from storage
                // after this call.
                alertDbRef.setValue(alertDates);
            }
        }

    private void showNoUserAndRedirectThemToSplashScreen() {
        new AlertDialog.Builder(SpecialDarshanAlertsActivity.this)
                .setTitle("You are not registered, please register to use alerts. ")
                .setMessage("Redirecting to registration.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent splashScreenIntent = new Intent(SpecialDarshanAlertsActivity.this,
                                SplashScreen.class);
                        splashScreenIntent.setAction("registerFromAlerts");
                        splashScreenIntent.putExtra(SplashScreen.MODE, SplashScreen.COMING_FROM_ALERTS);
                        // This activity is not finished here, so it stays on the back stack behind
                        // the splash screen.
                        startActivity(splashScreenIntent);
                    }
                })
                .setNegativeButton("Cancel", new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the screen, since nothing here works without a signed-in
                        // user.
                        finish();
                    }
                })
                .create().show();
    }


    private void showDialogForCouldNotReadAlertInfo(DatabaseError databaseError) {
        Log.w("XXX", "Firebase database error." + databaseError);
        new AlertDialog.Builder(SpecialDarshanAlertsActivity.this)
                .setTitle("Could not read alert info")
                .setMessage("Please check your internet connection")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ok closes the screen; the read is not retried.
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * alertList holds alert rows followed by one add row. Row kind is decided by item type, not by
     * position.
     */
    private static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<RecyclerViewItemInterface> alertList = new ArrayList<>();
        /**
         * Returned by getItemViewType and checked in onCreateViewHolder and onBindViewHolder to
         * pick the row layout and its click handling.
         */
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_ADD_NEW_ITEM = 1;

        private final Activity activity;
        public RecyclerViewAdapter(Activity activity) {
            // Kept so row clicks can open a date picker on this activity and call back into its
            // save method.
            this.activity = activity;
        }

        public void clear() {
            alertList.clear();
        }

        public void addAlertItem(AlertItemDataHolder item) {
            alertList.add(item);
        }

        public void addAlertItemAdd() {
            alertList.add(new AddAlertDataHolder());
        }

        @Override
        public int getItemViewType(int position) {
            RecyclerViewItemInterface object = alertList.get(position);
            // Any entry that is not the add row is shown as a date row.
            return (object instanceof AddAlertDataHolder) ? TYPE_ADD_NEW_ITEM : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return (viewType == TYPE_ADD_NEW_ITEM)
                    ?  new AddAlertViewHolder(LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.special_darshan_add_alert_item, parent, false))
                    :  new AlertItemViewHolder(LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.special_darshan_alert_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder givenHolder, final int position) {
            if (getItemViewType(position) == TYPE_ADD_NEW_ITEM) {
                AddAlertViewHolder viewHolder = (AddAlertViewHolder) givenHolder;
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inserting at the add row's own position puts a new row, dated today,
                        // just above it. With two date rows the add row is at 2; the new row takes
                        // 2 and the add row moves to 3.
                        alertList.add(position, new AlertItemDataHolder());
                        // A full refresh rebinds the rows, so each click listener is set again
                        // with its row's current position.
                        RecyclerViewAdapter.this.notifyDataSetChanged();
                        ((SpecialDarshanAlertsActivity) activity).saveAlertInfoInFirebase();
                    }
                });
            } else {
                // getItemViewType returned TYPE_ITEM here, so this entry is an
                // AlertItemDataHolder.
                final AlertItemDataHolder dataHolder = (AlertItemDataHolder) alertList.get(position);
                final AlertItemViewHolder viewHolder = (AlertItemViewHolder) givenHolder;
                viewHolder.updateDate(dataHolder.date);
                viewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when this row was bound; the full
                        // refresh that follows rebinds the rows so their listeners use the new
                        // positions.
                        alertList.remove(position);
                        RecyclerViewAdapter.this.notifyDataSetChanged();
                        ((SpecialDarshanAlertsActivity) activity).saveAlertInfoInFirebase();
                    }
                });

                viewHolder.dateTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Today's date is used as the picker's start if the stored string cannot
                        // be read. Its month is made 1-12 like the stored one.
                        int year = Calendar.getInstance().get(Calendar.YEAR),
                                month = Calendar.getInstance().get(Calendar.MONTH) + 1,
                                day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                        Log.i("XXX", " Date="+dataHolder.date);
                        try {
                            // Characters 0-3, 4-5 and 6-7 of the eight-digit string give year,
                            // month (1-12) and day; if any part is not a number, the remaining
                            // today values stay in place.
                            year = Integer.parseInt(dataHolder.date.substring(0,4));
                            month = Integer.parseInt(dataHolder.date.substring(4,6));
                            day = Integer.parseInt(dataHolder.date.substring(6,8));
                        } catch (NumberFormatException ex) {
                            Log.i("XXX", "Exception "+ ex + " Date="+dataHolder.date);
                        }
                        // The picker counts months 0-11, so the month-1 passed below turns a
                        // stored month 3 into index 2.
                        DatePickerDialog dialog = new DatePickerDialog(activity,
                                    new DatePickerDialog.OnDateSetListener() {

                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                Log.i("XXX", "Date "+year+":"+monthOfYear+":"+dayOfMonth);
                                                // Converts the picker's 0-11 month back to 1-12 and
                                                // zero-pads each part to rebuild the eight-digit
                                                // form; month index 0 and day 5 become "01" and
                                                // "05".
                                                dataHolder.date = String.format(Locale.US, "%04d%02d%02d",
                                                        year, monthOfYear+1,dayOfMonth);
                                                // The holder's date is changed in place, so the save
                                                // that follows writes the new value.
                                                viewHolder.updateDate(dataHolder.date);
                                                ((SpecialDarshanAlertsActivity) activity).saveAlertInfoInFirebase();
                                            }
                                    },
                                    year,month-1,day);
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Includes the add row, so an empty stored list still shows one row.
            return alertList.size();
        }
    }

    /**
     * Marker type that lets alertList hold both date rows and the add row.
     */
    private interface RecyclerViewItemInterface {
    }

    private static class AlertItemDataHolder implements RecyclerViewItemInterface {
        private static final DateFormat DF = new SimpleDateFormat("yyyyMMdd", Locale.US);
        private String date;     // DF.format(Date())

        /**
         * Used by the add row's click handler: the new row starts at today's date in the
         * eight-digit storage form.
         */
        AlertItemDataHolder() {
            date = DF.format(new Date());
        }

        /**
         * Used when loading from storage, after isValidAlertDate has accepted the string.
         */
        AlertItemDataHolder(String date) {
            this.date = date;

        }
    }

    /**
     * Carries no data; its type alone marks the add row for getItemViewType.
     */
    private static class AddAlertDataHolder implements RecyclerViewItemInterface {
    }

    private static class AlertItemViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private ImageView removeIcon;

        public AlertItemViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once here and reused each time a recycled holder is bound
            // to another row.
            dateTextView = itemView.findViewById(R.id.alert_date);
            removeIcon = itemView.findViewById(R.id.remove_alert);
        }

        public void updateDate(String dateStr) {
            // A null date leaves the text the view already had, which may come from an earlier row
            // if the holder was recycled.
            if (dateStr != null) {
                try {
                    dateTextView.setText(Utils.withDayOfMonthSuffix(DF_DDMMMYYYY.format(DF_YYYYMMDD.parse(dateStr))));
                } catch (ParseException e) {
                    // A string that cannot be parsed is shown as blank.
                    dateTextView.setText("");
                }
            }
        }
    }

    private static class AddAlertViewHolder extends RecyclerView.ViewHolder {
        /**
         * The add row has no child views to look up; its click listener is set in
         * onBindViewHolder.
         */
        public AddAlertViewHolder(View itemView) {
            super(itemView);
        }
    }
}
