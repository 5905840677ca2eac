/*
 * Runs a ten-question quiz drawn at random from the Questions string array and logs it to prov.txt
 * for the review screen. getDelimiter draws a question, counts it in count, appends its raw text
 * to the log and splits it on '/'. GUI shows the question and five answers and keeps the correct
 * answer number. onClick appends the chosen answer as "/N" and scores it in result; after the
 * tenth answer it appends padding and opens Main2Activity with the score. onCreate, the FAB and
 * the first drawer item delete the log before a new round starts.
 */
package ru.lorrito.myquiz2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Main3Activity reads the same file name; the two screens share the log only through this
     * file.
     */
    private static final String FILENAME = "prov.txt";
    private static char RAZDELITEL = '/';
    /**
     * Correct answer number, taken from token 6 of the question on screen and compared with the
     * tapped row in onClick.
     */
    private int true_answer;
    /**
     * Number of right answers in the current round, sent to Main2Activity as the extra "flag".
     */
    private int result = 0;
    /**
     * Questions drawn in the current round; getDelimiter raises it as each question is shown, so
     * it is 1 on the first question and 10 on the last.
     */
    private int count = 0;
    /**
     * Only selects the writeFile(int) overload, which ignores the value.
     */
    private int kill = 1;
    private Intent intent;
    private Intent intent2;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        try {
            // Deletes any log from an earlier run so the first question appended by GUI begins a
            // fresh log.
            writeFile(kill);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Заново", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // Counters and log are reset before GUI, whose getDelimiter raises count back to 1
                // and appends the new first question.
                count = 0;
                result = 0;
                try {
                    writeFile(kill);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                GUI();
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Opens the result screen when a round ends; onClick attaches the score.
        intent = new Intent(MainActivity.this, Main2Activity.class);
        intent2 = new Intent(MainActivity.this, Main3Activity.class);
        GUI();
    }

    private void GUI(){
        TextView textViewQ = findViewById(R.id.question);
        TextView textViewA1 = findViewById(R.id.answer1);
        TextView textViewA2 = findViewById(R.id.answer2);
        TextView textViewA3 = findViewById(R.id.answer3);
        TextView textViewA4 = findViewById(R.id.answer4);
        TextView textViewA5 = findViewById(R.id.answer5);
        String queD[] = getDelimiter();
        textViewQ.setText(queD[0]);
        textViewA1.setText(queD[1]);
        textViewA2.setText(queD[2]);
        textViewA3.setText(queD[3]);
        textViewA4.setText(queD[4]);
        textViewA5.setText(queD[5]);
        // parseInt throws if token 6 is not a number.
        true_answer = Integer.parseInt(queD[6]);
    }


    /**
     * MODE_APPEND adds the text after whatever the log already holds, so the order of calls is the
     * order of the tokens.
     */
    public void writeFile(String string) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openFileOutput(FILENAME, MODE_APPEND)));
        writer.write(string);
        writer.flush();
        writer.close();
    }
    /**
     * The argument is ignored; this overload deletes the log file, and the next append creates it
     * again.
     */
    public void writeFile(int i) throws IOException {
        deleteFile(FILENAME);
    }

    private int getRandom(int maxIndex) {
        // Returns an index from 0 to maxIndex-1, and draws are independent, so a question can
        // repeat within a round; nextInt throws on zero, so the array must not be empty.
        return new Random().nextInt(maxIndex);
    }

    private String[] getDelimiter(){
        String queD;
        count++;
        String questions[] = getResources().getStringArray(R.array.Questions);
        // The raw string is logged before splitting, so Main3Activity can rebuild the same tokens
        // from the same separators.
        queD = questions[getRandom(questions.length)];
        try {
            writeFile(queD);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same split as Main3Activity: empty pieces between separators are dropped and the tail
        // after the last one is kept.
        ArrayList<String> tmp = new ArrayList<>();
        int i = 0;
        for (int j =0; j < queD.length(); j++)
            if (queD.charAt(j) == RAZDELITEL) {
                if (j > i)
                    tmp.add(queD.substring(i, j));
                i = j+1;
            }
        if (i < queD.length())
            tmp.add(queD.substring(i));
        return tmp.toArray(new String[tmp.size()]);
    }

    private boolean isActivityStarted(Intent aIntent) {
        boolean result = false;
        try {
            startActivity(aIntent);
            result = true;
        } catch (ActivityNotFoundException e) {
        }
        return result;
    }
    public void ocenka(){
        Intent aRateIntent = new Intent(Intent.ACTION_VIEW);
        aRateIntent.setData(Uri.parse("market://details?id=ru.lorrito.myquiz2"));
            if (!isActivityStarted(aRateIntent)){
                aRateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ru.lorrito.myquiz2"));
                if (!isActivityStarted(aRateIntent)){
                    Toast.makeText(
                    this,"Не удалось открыть Android Market. Попробуйте позже",
                    Toast.LENGTH_SHORT).show();
                }
            }
    }

    public void onClick(View view) {
        // count is 0 only after a round has ended. Its last question is still shown and already
        // logged, so a tap on it starts a new round, as the FAB does, instead of being counted.
        if (count == 0) {
            findViewById(R.id.fab).performClick();
            return;
        }
        // A view other than the five answers leaves 0, which is still logged and scored.
        int aButton = 0;
        switch (view.getId()) {
            case R.id.answer1: aButton = 1; break;
            case R.id.answer2: aButton = 2; break;
            case R.id.answer3: aButton = 3; break;
            case R.id.answer4: aButton = 4; break;
            case R.id.answer5: aButton = 5; break;
        }
        // The leading separator keeps the chosen number a separate token after the question's
        // tokens; for example, choosing row 4 appends "/4".
        String answer = "/" + String.valueOf(aButton);
        try {
            writeFile(answer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (aButton == true_answer)
            result = result + 1;
        // count is checked after scoring, so at count 10 the tenth answer ends the round instead
        // of drawing an eleventh question.
        if (count < 10) {
            GUI();
        }
        else {
            try {
                // Appends eight padding tokens after the last record, so Main3Activity can read
                // one full record past the tenth.
                writeFile("/1/2/3/4/5/6/7/8/");
            } catch (IOException e) {
                e.printStackTrace();
            }
            startActivity(intent.putExtra("flag",result));
            // Zeroing count marks the round as ended for the check at the top of onClick.
            count = 0;
            result = 0;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Restarts the round in place with the same steps as the FAB.
        if (id == R.id.nav_camera) {
            count = 0;
            result = 0;
            try {
                writeFile(kill);
            } catch (IOException e) {
                e.printStackTrace();
            }
            GUI();
        } else if (id == R.id.ocenka) {
            ocenka();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
