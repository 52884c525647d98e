// Stands in for the support library's AppCompatActivity under its shrunk name v7.app.e.
package android.support.v7.app;

public class e extends AppCompatActivity {
}
