/*
 * Sends HTTP GET requests asynchronously and passes each response body, as text, to one of four
 * fragments picked by the request code given at construction. Each constructor stores one fragment
 * and builds a progress dialog on that fragment's activity, leaving the other fragment fields
 * null. The request code must therefore match the fragment that was supplied. callGetApi shows the
 * dialog when the request starts if loadingMessage is true, and dismisses it on success or
 * failure.
 */
package com.bralerex.finder.map.locator.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bralerex.finder.map.R;
import com.bralerex.finder.map.locator.fragment.MapFragmentHome;
import com.bralerex.finder.map.locator.fragment.MovepinmapFragment;
import com.bralerex.finder.map.locator.fragment.MyPokeList;
import com.bralerex.finder.map.locator.fragment.PokeDetailFragment;
import com.bralerex.finder.map.locator.utils.Constant;

import cz.msebera.android.httpclient.Header;

public class WebApiHelper {
  String response;
  /**
   * Holds one of the Constant request codes; onSuccess uses it to choose which fragment gets the
   * response.
   */
  int requestnumber = -1;
  private MyProgressDialog progressdialog;
  boolean loadingMessage = true;
  boolean isConnected = true;
  MapFragmentHome mapFragmentHome;
  MovepinmapFragment movepinmapFragment;
  MyPokeList myPokeList;
  PokeDetailFragment pokeDetailFragment;

  public WebApiHelper(int requestnumber, MapFragmentHome mapFragmentHome, boolean loadingMessage) {
    this.requestnumber = requestnumber;
    this.mapFragmentHome = mapFragmentHome;
    this.loadingMessage = loadingMessage;
    progressdialog = new MyProgressDialog(mapFragmentHome.getActivity());

  }

  public WebApiHelper(int requestnumber, MovepinmapFragment movepinmapFragment, boolean loadingMessage) {
    this.requestnumber = requestnumber;
    this.movepinmapFragment = movepinmapFragment;
    this.loadingMessage = loadingMessage;
    progressdialog = new MyProgressDialog(movepinmapFragment.getActivity());


  }

  public WebApiHelper(int requestnumber, MyPokeList myPokeList, boolean loadingMessage) {
    this.requestnumber = requestnumber;
    this.myPokeList = myPokeList;
    this.loadingMessage = loadingMessage;
    progressdialog = new MyProgressDialog(myPokeList.getActivity());
  }

  public WebApiHelper(int requestnumber, PokeDetailFragment pokeDetailFragment, boolean loadingMessage) {
    this.requestnumber = requestnumber;
    this.pokeDetailFragment = pokeDetailFragment;
    this.loadingMessage = loadingMessage;
    progressdialog = new MyProgressDialog(pokeDetailFragment.getActivity());
  }





  public void callGetApi(String url) {

    AsyncHttpClient client = new AsyncHttpClient();
    // Only spaces are percent-encoded, so "a b&c" becomes "a%20b&c" with the ampersand left
    // unchanged.
    final String strurl = url.replace(" ", "%20");
    // The timeout is in milliseconds: 60 * 1000 = 60000, one minute.
    client.setTimeout(60 * 1000);

    client.get(strurl, new AsyncHttpResponseHandler() {
      @Override
      public void onStart() {
        super.onStart();
        if (loadingMessage) {
          if (progressdialog != null) {
            progressdialog.show();
          }
        }

      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The bytes are decoded with the platform default charset.
        response = new String(responseBody);
        try {

          // Codes 104 and 105 both go to myPokeList; any other code delivers nothing, but the
          // finally block still closes the dialog.
          switch (requestnumber) {
            case Constant.createpokmon:
              movepinmapFragment.setResponse(requestnumber, response);
              break;
            case Constant.get_Poky:
              mapFragmentHome.setResponse(requestnumber, response);
              break;
            case Constant.likeunlike:
              pokeDetailFragment.setResponse(requestnumber, response);
              break;
            case Constant.myPoke:
              myPokeList.setResponse(requestnumber, response);
              break;
            case Constant.deletepoke:
              myPokeList.setResponse(requestnumber, response);
              break;


          }

        } catch (Exception e) {

          // Exceptions thrown by setResponse are printed and swallowed, including a
          // NullPointerException when the code does not match the constructor's fragment.
          e.printStackTrace();
        } finally {
          if (progressdialog != null) {
            progressdialog.dismiss();
          }
        }

      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // On failure no fragment is told of the error; only the dialog closes.
        if (progressdialog != null) {
          progressdialog.dismiss();
        }

      }


    });


  }


  /**
   * An AlertDialog with a transparent window that shows the dialog_progress layout as its content.
   */
  public class MyProgressDialog extends AlertDialog {

    protected MyProgressDialog(Context context) {
      super(context);
      // ColorDrawable(0) is fully transparent, so only the layout's own views are visible.
      getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    @Override
    public void show() {
      super.show();
      // Setting the content after super.show() replaces the view that AlertDialog installs when it
      // is first shown.
      setContentView(R.layout.dialog_progress);
    }


  }


}
