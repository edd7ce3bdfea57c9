// Stand-in for the Suanhua credit report SDK's screen: it cannot fetch a report, so it returns to
// its caller at once with RESULT_CANCELED.
package org.suanhua.grpc;

import android.app.Activity;
import android.os.Bundle;

public class SHGRPCActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
