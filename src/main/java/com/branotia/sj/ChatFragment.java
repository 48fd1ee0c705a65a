/*
 * Shows a user's support conversation and lets them post a new message. onCreateView wires the
 * views and starts LoadChatTask, which queries tbl_chat on a background thread for the rows of
 * Navigation.uid and turns each into a ClassChatList in itemArrayList. On the UI thread it then
 * replaces the list view's MyAppAdapter with one over that list. The send button checks the text
 * box and runs Submitchattask, which inserts the message and, only on success, clears the box and
 * starts a fresh LoadChatTask. Both tasks use the fragment's connectionClass.
 */
package com.branotia.sj;

import DormeVan.ClassChatList;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private MyAppAdapter myAppAdapter;
    Button whatsappchatbt;
    ImageView sendbt;
    EditText editproblem;

    private String mParam1;
    private String mParam2;
    /**
     * Set by LoadChatTask.doInBackground and read by its onPostExecute. It is true only when the
     * query ran and gave a result set, so a failed load leaves the current adapter in place.
     */
    private boolean success=false;
    ConnectionClass connectionClass;

    ListView listView;
    /**
     * Holds the rows of the latest load; each LoadChatTask fills it in the background and builds a
     * new MyAppAdapter over it afterwards.
     */
    private ArrayList<ClassChatList> itemArrayList;

    private OnFragmentInteractionListener mListener;

    ResultSet rs;

    public ChatFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the argument bundle so they survive the fragment being re-created;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static ChatFragment newInstance(String param1, String param2) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_chat, container, false);
        editproblem=v.findViewById(R.id.problemtext);
        sendbt=v.findViewById(R.id.send_button);
        // Created before the first LoadChatTask starts, since both tasks call CONN() on this
        // instance from their background threads.
        connectionClass = new ConnectionClass();
        listView = v.findViewById(R.id.listconversion);
        whatsappchatbt=v.findViewById(R.id.whatasppchatbt);
        itemArrayList = new ArrayList<>();

        // The first load runs as soon as the view exists, so the list fills without any user
        // action; the task never reads the string argument.
        LoadChatTask f = new LoadChatTask();
        f.execute("");

        whatsappchatbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts an explicit component of another app by package and class name, passing a
                // contact id built from the separator-stripped number in the jid extra.
                Intent sendIntent = new Intent("android.intent.action.MAIN");
                sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("910000000000") + "@s.whatsapp.net");
                startActivity(sendIntent);
            }
        });
        sendbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box gets an inline error and focus instead of a task, so no insert runs
                // for blank text.
                if(TextUtils.isEmpty(editproblem.getText())){
                    editproblem.setError("Please Enter Message");
                    editproblem.requestFocus();
                }else {
                    // A new task is made for each click, since an AsyncTask instance can be
                    // executed only once; the message text is captured when the task is
                    // constructed here on the UI thread.
                    final Submitchattask obj = new Submitchattask();
                    obj.execute((Void) null);
                }

            }
        });
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional: a host that doesn't implement the interface leaves mListener
        // null, and onButtonPressed then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive interaction events
     * from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Binds ClassChatList rows to chat_template views, reusing recycled rows through the
     * ViewHolder kept in each row view's tag.
     */
    public class MyAppAdapter extends BaseAdapter
    {
        public class ViewHolder
        {
            TextView txtproblem, txtproblemdate, txtsolution, txtsolutiondate;
        }
        public List<ClassChatList> itemList;
        public Context context;
        ArrayList<ClassChatList> arraylist;
        /**
         * itemList is the very list the caller passed, so getCount and getView read it directly; a
         * later LoadChatTask builds a new list and a new adapter rather than changing this one.
         */
        private MyAppAdapter(List<ClassChatList> apps, Context context)
        {
            this.itemList = apps;
            this.context = context;
            arraylist = new ArrayList<ClassChatList>();
            arraylist.addAll(itemList);
        }
        @Override
        public int getCount()
        {
            return itemList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            View rowView = convertView;
            ViewHolder viewHolder ;
            // Only a fresh row is inflated and has its four labels looked up; a recycled
            // convertView already carries its ViewHolder in the tag.
            if (rowView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                rowView = inflater.inflate(R.layout.chat_template,parent, false);
                viewHolder = new ViewHolder();
                viewHolder.txtproblem =  rowView.findViewById(R.id.lblprobem);
                viewHolder.txtproblemdate =  rowView.findViewById(R.id.lblproblemdate);
                viewHolder.txtsolution =  rowView.findViewById(R.id.lblsolution);
                viewHolder.txtsolutiondate =  rowView.findViewById(R.id.lblsolutiondate);
                rowView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every label's visibility is set on every bind, because a recycled row keeps the
            // state of the item it last showed. INVISIBLE keeps the label's space, so rows keep
            // one layout. For example, a row whose amsg is null or empty shows the message and its
            // time with both reply labels hidden.
            if(TextUtils.isEmpty(itemList.get(position).getProblem())){
                viewHolder.txtproblem.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.txtproblem.setVisibility(View.VISIBLE);
                viewHolder.txtproblem.setText(""+itemList.get(position).getProblem());
            }
            if(TextUtils.isEmpty(itemList.get(position).getProblemdate())){
                viewHolder.txtproblemdate.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.txtproblemdate.setVisibility(View.VISIBLE);
                viewHolder.txtproblemdate.setText(""+itemList.get(position).getProblemdate());
            }
            if(TextUtils.isEmpty(itemList.get(position).getSolution())){
                viewHolder.txtsolution.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.txtsolution.setVisibility(View.VISIBLE);
                viewHolder.txtsolution.setText(""+itemList.get(position).getSolution());
            }
            if(TextUtils.isEmpty(itemList.get(position).getSolutiondate())){
                viewHolder.txtsolutiondate.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.txtsolutiondate.setVisibility(View.VISIBLE);
                viewHolder.txtsolutiondate.setText(""+itemList.get(position).getSolutiondate());
            }
            return rowView;
        }
    }

    private class LoadChatTask extends AsyncTask<String,String,String>
    {
        String msg = "";
        ProgressDialog progressDialog;
        /**
         * Runs on the UI thread before the query; the non-cancelable spinner blocks input until
         * onPostExecute dismisses it.
         */
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(getContext());
            progressDialog .setCancelable(false);
            progressDialog .setMessage("Plese Wait");
            progressDialog .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog .show();
            // a new list, so the adapter's one stays as the list view shows it until the new adapter is set
            itemArrayList = new ArrayList<>();
        }
        @Override
        protected void onPostExecute(String r) {
            progressDialog.dismiss();
            // Only a successful load replaces the adapter. Any exception while building or setting
            // it is discarded, which leaves the earlier rows on screen.
            if(success)
            {
                try {
                    myAppAdapter = new MyAppAdapter(itemArrayList, getContext());
                    listView.setAdapter(myAppAdapter);
                }catch (Exception e){}
            }
        }
        @Override
        protected String doInBackground(String... strings){

            // A null from CONN() is treated as no connection: success becomes false, and the
            // finally block still calls ConnectionClass.close with the null.
            Connection con = connectionClass.CONN();
            try {
                if (con == null)
                {
                    success=false;
                }
                else
                {
                    // Only umsgdate is shifted with SWITCHOFFSET to +05:30 and converted to
                    // DATETIME so it can be read as a timestamp; amsgdate comes back as stored and
                    // is passed on as a string. There is no ORDER BY, so rows appear in whatever
                    // order the database returns them.
                    String query = "SELECT chatid,umsg,amsg,amsgdate,CONVERT(DATETIME,SWITCHOFFSET(umsgdate, '+05:30')) as umsgdate  FROM tbl_chat where uid=?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    // Navigation.uid is bound as a string parameter rather than pasted into the
                    // SQL text.
                    stmt.setString(1, String.valueOf(Navigation.uid));
                    ResultSet rs = stmt.executeQuery();
                    if (rs!=null) // if resultset not null, I add items to itemArraylist using class created
                    {

                        while (rs.next())
                        {
                            // A row that fails to read or format is logged and skipped, and the
                            // loop moves on to the next row, so one bad timestamp doesn't empty
                            // the list.
                            try
                            {
                                // The pattern gives day, abbreviated month and 24-hour time but no
                                // year, and the month name follows the device's default locale.
                                SimpleDateFormat simpleDate =  new SimpleDateFormat("dd-MMM HH:mm:ss");
                                String  temp=simpleDate.format(rs.getTimestamp("umsgdate"));
                                itemArrayList.add(new ClassChatList(rs.getString("umsg"),temp,rs.getString("amsg"),rs.getString("amsgdate")));
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                        msg = "Found";
                        success = true;
                    }
                    else
                    {
                        msg = "No Data found!";
                        success = false;
                    }
                }
            }
            catch (Exception e)
            {
                // Any SQL or driver failure puts the full stack trace text into msg and sets
                // success to false; the finally block closes the connection on every path.
                e.printStackTrace();
                Writer writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                msg = writer.toString();
                success = false;
            } finally {
                ConnectionClass.close(con);
            }
            return msg;
        }
    }



    private class Submitchattask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Stays true unless CONN() returns null, which lets onPostExecute tell a connection
         * failure apart from a failed or thrown insert.
         */
        Boolean connected=true;
        String errormsg = "";
        /**
         * Initialised when the click handler builds the task on the UI thread, so doInBackground
         * works only with this copied string and never touches the widget.
         */
        String txtmsg = editproblem.getText().toString();
        Connection con;
        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                con = connectionClass.CONN();
                if (con == null)
                {
                    connected=false;
                    return false;
                } else
                {
                    // Only uid and umsg are written. Whatever the table leaves in the reply
                    // columns is shown by LoadChatTask, and an empty reply appears as hidden
                    // labels.
                    String query1 = "INSERT INTO tbl_chat(uid,umsg) VALUES(?,?)";
                    PreparedStatement stmt = con.prepareStatement(query1);
                    stmt.setString(1, String.valueOf(Navigation.uid));
                    stmt.setString(2, txtmsg);
                    int rowsupdated = stmt.executeUpdate();
                    // executeUpdate returns the affected row count; zero means nothing was
                    // inserted and is reported as failure.
                    if (rowsupdated==0)
                    {
                        errormsg = "failed";
                        return false;
                    } else
                    {
                        errormsg = "Successful";
                        con.close();
                    }
                }
            } catch (Exception e) {
                // Any exception is reported only as false; since connected is still true, the user
                // sees the generic retry toast.
                return false;
            } finally {
                ConnectionClass.close(con);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            // On success the box is cleared and the whole conversation is reloaded through a new
            // LoadChatTask, so the list shows the stored rows, including the new one.
            if (success)
            {
                clearfields();
                LoadChatTask f = new LoadChatTask();
                f.execute("");
            }
            else
            {
                if(!connected){
                    Toast.makeText(getActivity(), "Connection Failed", Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                }

            }
        }

        void clearfields(){
            editproblem.setText("");
        }
    }
}
