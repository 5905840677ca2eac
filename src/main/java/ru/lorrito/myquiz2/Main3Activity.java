/*
 * Replays a finished quiz round from the log file prov.txt, which the quiz screen appends to, one
 * question per page. Each time a page is drawn, getDelimiter rereads the whole file through
 * readFile and splits it on '/' into tokens. GUI then shows the eight tokens that start at offset
 * next: the question, five answers, the correct answer number and the chosen answer number.
 * onClick moves next forward by eight and wraps back to the start. The FAB and the first drawer
 * item go back to MainActivity, and the rating item tries the store app, then the store web page.
 */
package ru.lorrito.myquiz2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Main3Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String FILENAME = "prov.txt";
    /**
     * Token separator; it must match the character MainActivity writes between tokens, or records
     * stop lining up with the eight-token stride.
     */
    private static char RAZDELITEL = '/';
    /**
     * Index of the first token of the record on screen; it starts at 0 and changes only in steps
     * of eight or by resetting to 0.
     */
    private int next = 0;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Built once and reused by the FAB and by the first drawer item, so both lead back to the
        // quiz screen.
        intent = new Intent(Main3Activity.this, MainActivity.class);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Заново", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                startActivity(intent);
            }

        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        GUI();
    }

    private void GUI(){
        TextView textViewQ3 = findViewById(R.id.question3);
        TextView textViewA13= findViewById(R.id.answer13);
        TextView textViewA23= findViewById(R.id.answer23);
        TextView textViewA33= findViewById(R.id.answer33);
        TextView textViewA43= findViewById(R.id.answer43);
        TextView textViewA53= findViewById(R.id.answer53);
        // The file is reread and split on every draw, so the offsets point at the same records
        // only while the log is unchanged.
        String queD[] = getDelimiter();
        // Tokens next+6 and next+7 hold the correct and the chosen answer numbers; parseInt throws
        // if either token is not a number.
        int true_answer = Integer.parseInt(queD[next + 6]);
        int otv = Integer.parseInt(queD[next + 7]);
        int red = Color.RED;
        int green = Color.GREEN;
        int blu = getResources().getColor(R.color.colorPrimaryDark);
        int color1,color2,color3,color4,color5;
        // Placeholders that end up used as colors only when an answer number falls outside 1 to 5
        // and no case below assigns them.
        color1 = 1;
        color2 = 2;
        color3 = 3;
        color4 = 4;
        color5 = 5;
        // A right answer turns only that row green and the rest blue; for example, correct 3 and
        // chosen 3 give green on row 3 and blue on rows 1, 2, 4 and 5.
        if(otv == true_answer){
            switch (otv){
                case 1:
                    color1 = green;
                    color5 = color3 = color4 = color2 = blu;
                    break;
                case 2:
                    color2 = green;
                    color5 = color3 = color4 = color1 = blu;
                    break;
                case 3:
                    color3 = green;
                    color5 = color4 = color2 = color1 = blu;
                    break;
                case 4:
                    color4 = green;
                    color5 = color3 = color2 = color1 = blu;
                    break;
                case 5:
                    color5 = green;
                    color4 = color3 = color2 = color1 = blu;
                    break;
            }
        }
        else {
            // A wrong answer first paints the correct row green and the rest blue, then the next
            // switch turns the chosen row red; for example, correct 2 and chosen 4 give row 2
            // green, row 4 red and rows 1, 3 and 5 blue.
            switch (true_answer){
                case 1:
                    color1 = green;
                    color5 = color4 = color3 = color2 = blu;
                    break;
                case 2:
                    color2 = green;
                    color5 = color4 = color3 = color1 = blu;
                    break;
                case 3:
                    color3 = green;
                    color5 = color4 = color2 = color1 = blu;
                    break;
                case 4:
                    color4 = green;
                    color5 = color3 = color2 = color1 = blu;
                    break;
                case 5:
                    color5 = green;
                    color4 = color3 = color2 = color1 = blu;
                    break;
            }
            switch (otv){
                case 1:
                    color1 = red;
                    break;
                case 2:
                    color2 = red;
                    break;
                case 3:
                    color3 = red;
                    break;
                case 4:
                    color4 = red;
                    break;
                case 5:
                    color5 = red;
                    break;
            }
        }
        textViewA13.setTextColor(color1);
        textViewA23.setTextColor(color2);
        textViewA33.setTextColor(color3);
        textViewA43.setTextColor(color4);
        textViewA53.setTextColor(color5);
        // Tokens next through next+5 are the question and the five answers, in display order.
        textViewQ3.setText(queD[next]);
        textViewA13.setText(queD[next+1]);
        textViewA23.setText(queD[next+2]);
        textViewA33.setText(queD[next+3]);
        textViewA43.setText(queD[next+4]);
        textViewA53.setText(queD[next+5]);
    }

    /**
     * Reads the log from app-private storage line by line and adds a newline after every line, so
     * any text after the last separator, including that newline, becomes a token of its own.
     */
    private String readFile() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(FILENAME)));
        StringBuffer buffer1 = new StringBuffer();
        String str1;
        while ((str1 = reader.readLine()) !=null){
            buffer1.append(str1+"\n");
        }
        reader.close();
        return buffer1.toString();
    }

    /**
     * Returns false instead of throwing when no installed app can handle the intent, which lets
     * ocenka fall back to the next address.
     */
    private boolean isActivityStarted(Intent aIntent) {
        boolean result = false;
        try {
            startActivity(aIntent);
            result = true;
        } catch (ActivityNotFoundException e) {
        }
        return result;
    }
    /**
     * Tries the store app link first and then the same listing as a web page; the toast appears
     * only when both fail.
     */
    public void ocenka(){
        Intent aRateIntent = new Intent(Intent.ACTION_VIEW);
        aRateIntent.setData(Uri.parse("market://details?id=ru.lorrito.myquiz2"));
        if (!isActivityStarted(aRateIntent)) {
            aRateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ru.lorrito.myquiz2"));
            if (!isActivityStarted(aRateIntent)) {
                Toast.makeText(
                        this,
                        "Не удалось открыть Android Market. Попробуйте позже",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Splits the log on RAZDELITEL and drops empty pieces, so leading or doubled separators add no
     * tokens; for example, "/Q/a//b" yields Q, a and b.
     */
    private String[] getDelimiter(){
        String queD = null;
        try {
            queD = readFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<String> tmp = new ArrayList<>();
        int i = 0;
        for (int j =0; j < queD.length(); j++)
            if (queD.charAt(j) == RAZDELITEL) {
                if (j > i)
                    tmp.add(queD.substring(i, j));
                i = j+1;
            }
        // Keeps whatever follows the last separator as the final token.
        if (i < queD.length())
            tmp.add(queD.substring(i));
        return tmp.toArray(new String[tmp.size()]);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is shut.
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
        // After either item, or any other, the drawer is closed and true marks the selection as
        // handled.
        if (id == R.id.nav_camera) {
            startActivity(intent);
        } else if (id == R.id.ocenka) {
            ocenka();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void onClick(View view) {
        // A full round is ten eight-token records, so the last one starts at 72. The tap after it
        // sets next to 80 and draws the eight padding tokens MainActivity appends, then wraps to 0
        // and draws the first record.
        next = next + 8;
        GUI();
        if (next>73) {
            next = 0;
            GUI();        }
    }
}
