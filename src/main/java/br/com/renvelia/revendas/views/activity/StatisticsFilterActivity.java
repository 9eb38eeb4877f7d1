/*
 * Lets the user edit the current and previous date ranges received from StatisticsActivity and
 * send them back. Each of the four TextViews holds the shown date as text and a DateHolder as its
 * tag. loadDatesFromIntent fills both, a date-picker pick rewrites one field and then recomputes
 * the previous end through updateFinalDate, and the apply button returns the four texts as
 * RESULT_OK extras before finishing.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.custom.DatePickerFragment;
import br.com.renvelia.revendas.list.DateHolder;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class StatisticsFilterActivity extends BaseActivity {

    private Toolbar toolbar;

    private TextView currentInitialText;
    private TextView currentFinalText;
    private TextView previousInitialText;
    private TextView previousFinalText;
    private Button applyButton;

    /**
     * Shared by all four date fields; the clicked view is the one the picker will rewrite.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker((TextView) v);
        }
    };

    /**
     * Sets the result before finish so the caller receives the chosen dates.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResultDates();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics_filter);

        bindViews();

        setupViews();

        // Runs after binding and setup so the views exist to receive texts and tags.
        loadDatesFromIntent();
    }

    /**
     * Shifts the current end by the day gap between the current start and previous start, so the
     * previous end follows any change to those three dates. Example: with the starts a fixed gap
     * apart, moving the current end a week later moves the previous end a week later too.
     */
    private void updateFinalDate() {

        // Calcula dias entre o inicio atual e o inicio anterior
        long dif = DateUtils.daysBetween(((DateHolder) currentInitialText.getTag()).getDate(), ((DateHolder) previousInitialText.getTag()).getDate());

        DateHolder currentFinal = ((DateHolder) currentFinalText.getTag());

        DateHolder dateHolderPrevious;

        try {
            dateHolderPrevious = DateUtils.addDays(currentFinal.getDate(), dif);
            previousFinalText.setText(dateHolderPrevious.formatDate("dd MMM yyyy"));
            previousFinalText.setTag(dateHolderPrevious);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns texts, not tags; StatisticsActivity parses them back with the same pt-BR pattern.
     */
    private void setResultDates() {
        Intent result = new Intent();

        result.putExtra("current_initial_date", currentInitialText.getText().toString());
        result.putExtra("current_final_date", currentFinalText.getText().toString());
        result.putExtra("previous_initial_date", previousInitialText.getText().toString());
        result.putExtra("previous_final_date", previousFinalText.getText().toString());

        setResult(RESULT_OK, result);
    }

    /**
     * Parses with the pt-BR "dd MMM yyyy" pattern used for display and returns null when the text
     * doesn't match.
     */
    private DateHolder parseDate(final String date) {
        DateFormat format = new SimpleDateFormat("dd MMM yyyy", new Locale("pt", "BR"));

        DateHolder d = null;

        try {
            d = new DateHolder(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);

        currentInitialText = findViewById(R.id.tv_current_initial);
        currentFinalText = findViewById(R.id.tv_current_final);

        previousInitialText = findViewById(R.id.tv_previous_initial);
        previousFinalText = findViewById(R.id.tv_previous_final);

        applyButton = findViewById(R.id.button);
    }

    private void setupViews() {
        setupToolbar();

        currentInitialText.setOnClickListener(dateClickListener);
        currentFinalText.setOnClickListener(dateClickListener);
        previousInitialText.setOnClickListener(dateClickListener);
        previousFinalText.setOnClickListener(dateClickListener);

        // Disabled because updateFinalDate derives this date; it can't be picked directly.
        previousFinalText.setEnabled(false);
        applyButton.setOnClickListener(doneClickListener);
    }

    private void setupToolbar() {
        setupToolbar(toolbar, "PERÍODOS");

        VectorDrawableCompat clearIcon = VectorDrawableCompat.create(getResources()
                , R.drawable.ic_clear_black_24dp
                , getTheme());

        if (clearIcon != null) {
            clearIcon.setColorFilter(ContextCompat.getColor(this
                    , R.color.very_dark_gray)
                    , PorterDuff.Mode.SRC_ATOP);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(clearIcon);
            }
        }
    }

    /**
     * Texts are shown as received and the tags parsed from them; a string that fails to parse
     * leaves a null tag.
     */
    private void loadDatesFromIntent() {

        String currentInitial = getIntent().getStringExtra("current_initial_date");
        String currentFinal = getIntent().getStringExtra("current_final_date");
        String previousInitial = getIntent().getStringExtra("previous_initial_date");
        String previousFinal = getIntent().getStringExtra("previous_final_date");


        currentInitialText.setText(currentInitial);
        currentFinalText.setText(currentFinal);
        previousInitialText.setText(previousInitial);
        previousFinalText.setText(previousFinal);

        currentInitialText.setTag(parseDate(currentInitial));
        currentFinalText.setTag(parseDate(currentFinal));

        previousInitialText.setTag(parseDate(previousInitial));
        previousFinalText.setTag(parseDate(previousFinal));
    }

    /**
     * Opens the picker at the field's current date and, on confirm, writes the new date into that
     * same field before recomputing the previous end.
     */
    private void showDatePicker(final TextView dateView) {

        DateHolder d = parseDate(dateView.getText().toString());

        DatePickerFragment pickerFragment = new DatePickerFragment();
        pickerFragment.setSelectedDate(d.getDate().getTime());
        pickerFragment.setDateSetListener(new DatePickerFragment.DateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Calendar.getInstance keeps the current time of day; only year, month and day are
                // replaced, with the month zero-based as DatePicker supplies it.
                Calendar c = Calendar.getInstance();
                c.set(year, month, day);

                DateHolder datePicked = new DateHolder(c.getTime());

                dateView.setText(datePicked.formatDate("dd MMM yyyy"));
                dateView.setTag(datePicked);

                updateFinalDate();

                AnalyticsEvents.logStatisticsDateConfirmedClick(getApplicationContext());
            }
        });

        pickerFragment.show(getSupportFragmentManager(), "picker");

        // Logged when the picker opens; a separate event is logged on confirm.
        AnalyticsEvents.logStatisticsDateClick(this);
    }
}
