/*
 * Reads the int extra "flag" from the starting intent into the score text, and on a click opens
 * Main3Activity with a plain intent that carries no extras.
 */
package ru.lorrito.myquiz2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Score screen. It shows the score MainActivity passes as "flag" and opens Main3Activity to review
 * the round.
 */
public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        TextView textViewS = findViewById(R.id.score);
        // A missing "flag" extra shows a score of 0, because getIntExtra returns its default
        // instead of failing.
        textViewS.setText(getString(R.string.score, getIntent().getIntExtra("flag", 0)));
    }

    public void onClick(View view) {
        startActivity(new Intent(Main2Activity.this, Main3Activity.class));
    }
}
