package ai.pridetor.example;

import ai.pridetor.Pridetor;
import ai.pridetor.PridetorFragmentLifecycleCallbacks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * A button whose taps the SDK tracks, and a fragment whose lifecycle it tracks. Views are built in
 * code: the example has no resources of its own.
 */
public class ExampleActivity extends AppCompatActivity {
    public Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        button = new Button(this);
        button.setText("Pay");
        Pridetor.trackClickEvent(button);
        root.addView(button);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container);
        setContentView(root);
        // Registered before the fragment is added, so its first steps are tracked too.
        PridetorFragmentLifecycleCallbacks.trackFragmentChange(this);
        getSupportFragmentManager().beginTransaction().add(container.getId(), new HelloFragment()).commit();
    }

    public static class HelloFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(requireContext());
            text.setText("Hello from a fragment");
            return text;
        }
    }
}
