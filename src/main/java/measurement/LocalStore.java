/*
 * A Component whose resetData deletes the measurement_local.db database through the app's Context.
 */
package measurement;

/* The local measurement database. */
public final class LocalStore extends Component {
    static final String DATABASE = "measurement_local.db";

    public LocalStore(MeasurementCore core) {
        super(core);
    }

    public void resetData() {
        getContext().deleteDatabase(DATABASE);
    }
}
