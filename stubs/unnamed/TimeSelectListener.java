// Stand-in for the time picker library the player uses (no registry here serves it): a dialog with
// hour and minute pickers that answers the chosen duration in milliseconds.
package unnamed;

public interface TimeSelectListener {
    void onTimeSelected(TimePickerDialog timePickerDialog, long time);
}
