/*
 * Shows general seva text read from the seva_info asset and, below a spinner of seva types, the
 * text for the chosen seva. That text comes from a database listener on global/seva_specific_info:
 * the value under each key SevaUtils knows is kept in sevaSpecificInfoMap under the matching
 * spinner position and rendered as HTML. When no database text exists for a position, the entry at
 * the same index of the seva_specific_info string array is shown instead. Spinner selection and
 * each data change both go through handleSevaItemSelected, so the text follows whichever happened
 * last.
 */
package org.telvania.garuda.seva;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.telvania.garuda.R;
import org.telvania.garuda.Utils;
import org.telvania.garuda.common.BaseFragment;

public class SevaInfoFragment extends BaseFragment {
    private static final String SEVA_SPECIFIC_INFO_DB_PATH = "global/seva_specific_info";
    private static final String EMPTY_STRING = "";

    private View rootView;
    private TextView sevaSpecificInfo;
    private DatabaseReference firebaseDbRef;
    private Spinner sevaSpinner;
    private ValueEventListener sevaSpecificInfoListener;
    /**
     * Example: the child "ThomalaSeva" is seva 3 in SevaUtils and so is stored under position 2.
     */
    private Map<Integer, String> sevaSpecificInfoMap = new HashMap<>(); // Map of seva spinner position to info from Firebase.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.seva_info_fragment, container, false);
        setHasOptionsMenu(false);
        TextView infoText = rootView.findViewById(R.id.info_text);
        infoText.setText(Utils.readAsset("seva_info", getContext()));

        sevaSpinner = rootView.findViewById(R.id.seva_type_spinner);
        sevaSpecificInfo = rootView.findViewById(R.id.seva_specific_info);

        // Positions in seva_types have to line up with SevaUtils numbers minus one, since the same
        // positions index sevaSpecificInfoMap and the seva_specific_info array.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.seva_types));
        sevaSpinner.setAdapter(adapter);

        sevaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                handleSevaItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing.
            }
        });

        firebaseDbRef = FirebaseDatabase.getInstance().getReference();

        // The listener stays attached until the view is destroyed. The map is only written to,
        // never cleared, so a seva removed from the database keeps its last text. The shown text
        // updates when the selection changes and when new data arrives.
        sevaSpecificInfoListener = firebaseDbRef.child(SEVA_SPECIFIC_INFO_DB_PATH).addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        constructSevaSpecificInfoFromFirebase(dataSnapshot);
                        handleSevaItemSelected(sevaSpinner.getSelectedItemPosition());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removal matches by listener object, so a fresh child reference to the same path detaches
        // the listener added in onCreateView.
        firebaseDbRef.child(SEVA_SPECIFIC_INFO_DB_PATH).removeEventListener(sevaSpecificInfoListener);
        super.onDestroyView();
    }

    /**
     * getSevaSpecificInfoFromFirebase returns the EMPTY_STRING constant itself when nothing is
     * stored, while stored text comes back as a Spanned that String.equals never matches, so only
     * the no-data case falls back to the array entry.
     */
    private void handleSevaItemSelected(int position) {
        CharSequence info = getSevaSpecificInfoFromFirebase(position);
        if (EMPTY_STRING.equals(info)) {
            info = getDefaultSevaInfo(position);
        }
        sevaSpecificInfo.setText(info);
    }

    /**
     * Looks up only the keys SevaUtils knows, so other children under the path are ignored; any
     * value type is kept through its toString.
     */
    private void constructSevaSpecificInfoFromFirebase(DataSnapshot dataSnapshot) {
        Set<String> sevaFirebaseKeys = SevaUtils.getAllFirebaseSevaKeys();
        for (String sevaFirebaseKey : sevaFirebaseKeys) {
            DataSnapshot sevaInfo = dataSnapshot.child(sevaFirebaseKey);
            if (sevaInfo != null && sevaInfo.getValue() != null) {
                sevaSpecificInfoMap.put(
                        SevaUtils.sevaNumberToSpinnerIndexPosition(
                                SevaUtils.sevaFirebaseKeyToSevaNumber(sevaFirebaseKey)), sevaInfo.getValue().toString());
            }
        }
    }

    private CharSequence getSevaSpecificInfoFromFirebase(int position) {
        if (sevaSpecificInfoMap != null) {
            String value = sevaSpecificInfoMap.get(position);
            if (value != null) {
                return Html.fromHtml(value);
            }
        }
        return EMPTY_STRING;
    }

    /**
     * position is a spinner index and has to be below the length of the seva_specific_info array,
     * or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private String getDefaultSevaInfo(int position) {
        return getResources().getStringArray(R.array.seva_specific_info)[position];
    }
}
