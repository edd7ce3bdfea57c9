/*
 * Hosts a single wallet fragment picked by an integer intent extra. initView maps that index to a
 * fragment, copies the caller's receiverData extra (and, for the open-details screen, the isTrade
 * flag) into its arguments, and swaps it into the container. A missing or unknown index leaves the
 * container empty.
 */
package com.fenrevan.finaassistant.ui.burse;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenrevan.finaassistant.base.BaseActivity;
import com.fenrevan.finaassistant.ui.burse.fragment.GrabLMDetailsFragment;
import com.fenrevan.finaassistant.ui.burse.fragment.GrabLMFragment;
import com.fenrevan.finaassistant.ui.burse.fragment.LMSentDetailsFragment;
import com.fenrevan.finaassistant.ui.burse.fragment.OpenLMDetailsFragment;
import com.fenrevan.finaassistant.ui.burse.fragment.OpenLMFragment;
import com.fenrevan.jinduoduo100.R;

/**
 * 钱包各Fragment单例
 */
public class SingleBurseActivity extends BaseActivity {

    /**
     * Intent extra keys callers use to configure this activity; KEY_DRAWAL_DETAIL is not read
     * here.
     */
    public static final String key_index = "index",
            KEY_RECEIVER_DATA = "receiverData",
            KEY_DRAWAL_DETAIL = "DrawalDetail";
    /**
     * Values for the key_index extra; each one selects one fragment class in initView.
     */
    public static final int INDEX_OPENLM = 0,
            INDEX_OPENLM_DETAILS = 1,
            INDEX_GRABLM = 2,
            INDEX_GRABLM_DETAILS = 3,
            INDEX_SENTLM_DETAILS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_singleburse);
        initView();
    }


    private void initView() {
        Fragment curfg = null;
        Bundle bundle = new Bundle();
        // Copied for every index, so each fragment gets a receiverData argument, which is null
        // when the caller sent none.
        bundle.putSerializable(KEY_RECEIVER_DATA, getIntent().getSerializableExtra(KEY_RECEIVER_DATA));
        // The default of -1 matches no case, so curfg stays null and nothing is attached.
        int index = getIntent().getIntExtra(key_index, -1);
        switch (index) {
            case INDEX_OPENLM:
                curfg = new OpenLMFragment();
                break;
            case INDEX_OPENLM_DETAILS:
                curfg = new OpenLMDetailsFragment();
                // Only the open-details fragment receives isTrade, and it falls back to false when
                // the caller omits it.
                bundle.putBoolean("isTrade", getIntent().getBooleanExtra("isTrade", false));
                break;
            case INDEX_GRABLM:
                curfg = new GrabLMFragment();
                break;
            case INDEX_GRABLM_DETAILS:
                curfg = new GrabLMDetailsFragment();
                break;
            case INDEX_SENTLM_DETAILS:
                curfg = new LMSentDetailsFragment();
                break;
            default:
                break;
        }


        // Skips the default branch; replace means this fragment is the only one left in the
        // container.
        if (curfg != null) {
            curfg.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_burse_single_container, curfg)
                    .commit();
        }
    }

}
