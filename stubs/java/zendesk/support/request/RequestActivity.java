// Stand-in for the Zendesk support SDK (zendesk.support), which Maven does not serve: the request
// screen, with nothing to show.
package zendesk.support.request;

import androidx.appcompat.app.AppCompatActivity;

public class RequestActivity extends AppCompatActivity {
}
