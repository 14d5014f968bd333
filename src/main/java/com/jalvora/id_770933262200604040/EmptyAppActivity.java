/*
 * Shows the empty-app message layout, attaches the worker fragment and opens its web socket. Once
 * a message other than "42" arrives, it launches ApplicationLoader marked as coming from the
 * viewer. The "class" extra is read for the message handler to branch on, and the task and REST
 * callbacks do nothing.
 */
package com.jalvora.id_770933262200604040;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvora.id_770933262200604040.application.util.Response;
import com.jalvora.id_770933262200604040.application.util.WorkerFragmentApplication;

import java.io.File;
import java.util.ArrayList;

public class EmptyAppActivity extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback, WorkerFragmentApplication.WebSocketCallBacks {

  private WorkerFragmentApplication mWorkerFragment;
  private String activityClass;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.empty_app_message);

    // get workerfragment
    if (mWorkerFragment == null) {
      mWorkerFragment = getWorkerFragment();
    }
    // Read before the socket is opened so it is already set when the first message arrives.
    activityClass = getIntent().getStringExtra("class");

    connectWebSocket();

  }

  /**
   * Reuses the fragment registered under "worker_fragment", so a recreated activity does not add a
   * second one. Its callbacks are pointed at this activity each time.
   */
  private WorkerFragmentApplication getWorkerFragment() {

    FragmentManager fm = getFragmentManager();
    WorkerFragmentApplication worker = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
    if (worker == null) {
      worker = WorkerFragmentApplication.getInstance();
      worker.onAttach((Context) this);
      fm.beginTransaction().add(worker, "worker_fragment").commit();
    }
    worker.setWorkerCallbacks(this);
    worker.setmWebSocketCallBack(this);
    return worker;
  }

  private void connectWebSocket() {
    mWorkerFragment.getWebSocketClient();
  }

  @Override
  public void onPostExecute(Response[] taskResponses, int id) {

  }

  @Override
  public void onWebSocketMessageReceived(String message) {

    // Both layout branches are empty, so "grid", "sliding" and any other value all reach the same
    // launch.
    if (!message.equals("42")) {
      if (activityClass.equals("grid")) {

      } else { // sliding nav
        if (activityClass.equals("sliding")) {

        }
      }
      Intent i = new Intent(this, ApplicationLoader.class);
      i.putExtra("from_viewer", true);
      startActivity(i);
    }
  }

  @Override
  public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {

  }

  @Override
  public void onRestRequestCallback(File outputFile, String fragmentTag, int requestCode, int responseCode) {

  }
}
