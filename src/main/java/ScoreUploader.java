/*
 * Posts a player's score to a web service and then fetches a ranking table, running each HTTP
 * request on a worker thread while the caller waits. The constructor reads the url, url2 and gid
 * application properties and the subscriber id. It also makes sure a record store named after the
 * game id holds a first-launch time. submitScore runs up to two rounds. Each round chooses a URL
 * and request body, opens the connection, starts run on a new thread, and polls busy every 500 ms
 * until run clears it. run sends the body, reads the reply, and fills resultTable. Row 0 holds
 * "true" or "false" plus a message, and rows 1 to 10 hold pairs of lines from the ranking reply.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreUploader implements Runnable
{
    private HttpConnection connection = null;

    private String url;

    private String url2;

    private String subId;

    private String gameId;

    private String requestData;

    private String baseParams;

    private String scoreCheckParams;

    private String errorMessage = "";

    private OutputStream outputStream = null;

    private InputStream inputStream = null;

    /**
     * run compares these two to decide whether it is still the latest request; a mismatch makes it
     * return without touching the result.
     */
    private Thread lastThread;

    public Thread currentThread;

    private int attempts = 0;

    /**
     * Holds the second reply split at '\n', always 20 slots, with unused slots left as empty
     * strings.
     */
    private String[] responseLines;

    /**
     * Row 0 is the status row: "true" with an empty message, or "false" with errorMessage.
     */
    public String[][] resultTable;

    public boolean failed = false;

    /**
     * volatile so the polling loop in submitScore sees the worker thread clear it.
     */
    public volatile boolean busy = false;

    /**
     * Chooses url or url2 in openConnection and also tells run which reply format to parse.
     */
    private boolean useFirstUrl = true;

    public ScoreUploader(MIDlet midlet)
    {
        // getAppProperty returns null for an undefined property, and null values later appear as
        // the text "null" in the request parameters.
        this.url = midlet.getAppProperty("url");
        this.url2 = midlet.getAppProperty("url2");
        this.gameId = midlet.getAppProperty("gid");

        try
        {
            // If this throws, subId stays null and the request carries "subid=null".
            this.subId = DeviceInfo.getSubscriberId();
        }
        catch (Exception e)
        {
        }

        RecordStore store = null;

        try
        {
            // The store is created if absent. The first record is read as a UTF string only to
            // prove it exists, and the value is discarded. An empty store makes nextRecordId
            // throw, which sends control to the catch block that writes the record.
            store = RecordStore.openRecordStore(this.gameId + "UploadScore", true);
            RecordEnumeration records;
            DataInputStream dataIn;
            (dataIn = new DataInputStream(new ByteArrayInputStream(store.getRecord((records =
                store.enumerateRecords(null, null, true)).nextRecordId())))).readUTF();
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            try
            {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(byteOut);
                // The record holds the time of this first launch, in milliseconds, as a UTF string
                dataOut.writeUTF(new StringBuffer().append((new Date()).getTime()).append("").toString());
                dataOut.flush();
                dataOut.close();
                byte[] record = byteOut.toByteArray();
                store.addRecord(record, 0, record.length);
            }
            catch (Exception e1)
            {
            }
        }
        finally
        {
            // Runs on both paths, so the store is also closed after a record was added in the
            // catch block.
            if (store != null)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception e)
                {
                }
            }

        }

        // For example, subId 123 and gid 7 give "subid=123&gameID=7"; submitScore appends
        // "&score=" and the score.
        this.baseParams = "subid=" + this.subId + "&gameID=" + this.gameId;

        this.scoreCheckParams = "game_id=" + this.gameId;
    }

    /**
     * Any failure here sets failed and leaves connection unusable. run then fails on the null or
     * half-set connection, and its catch sets failed again, so the failure is not lost when run
     * resets the flag.
     */
    private void openConnection()
    {
        try
        {
            if(this.useFirstUrl)
            {
                this.connection = (HttpConnection) Connector.open(this.url);
            }
            else
            {
                this.connection = (HttpConnection) Connector.open(this.url2);
            }

            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("IF-Modified-Since",
                "20 Nov 2001 16:33:19 GMT");
            this.connection
                .setRequestProperty("User-Agent",
                    "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            this.connection.setRequestProperty("Content-Language",
                "en-US");
            this.connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        }
        catch (IOException e)
        {
            this.errorMessage = "Connection error.\nPlease try again";
            this.failed = true;
        }
        catch (Exception e)
        {
            this.errorMessage = "Connection error.\nPlease try again";
            this.failed = true;
        }
    }


    /**
     * Blocks the calling thread until both rounds finish and returns the table that run filled.
     */
    public final String[][] submitScore(int score)
    {
        // A call while another is in flight gets its own one-row "please wait" table instead of
        // starting a second request; the running request keeps its table.
        if (!this.busy)
        {
            System.out.println("connect1");

            // The first round posts the score to url.
            this.useFirstUrl = true;

            this.busy = true;
            this.requestData = this.baseParams + "&score=" + score;
            // Eleven rows give one status row plus ten ranking entries; a fresh table is made on
            // every call, so earlier results are not overwritten.
            this.resultTable = new String[11][2];
            this.openConnection();

            System.out.println("connecting1");

            this.currentThread = new Thread(this);
            this.lastThread = this.currentThread;
            this.currentThread.start();

            while (this.busy)
            {
                try
                {
                    java.lang.Thread.currentThread();
                    java.lang.Thread.sleep(500L);
                }
                catch (Exception e)
                {
                }
            }

            // The ranking is fetched only if posting the score succeeded. busy is set again before
            // the thread starts so the second polling loop waits for it.
            if(!this.failed)
            {
                this.busy = true;
                // False selects url2 and makes run split the reply into lines.
                this.useFirstUrl = false;

                System.out.println("end connect1");

                // The second request carries only the game id, with no subscriber id or score.
                this.requestData = this.scoreCheckParams;
                this.openConnection();
                this.currentThread = new Thread(this);
                this.lastThread = this.currentThread;
                this.currentThread.start();


                while (this.busy)
                {
                    try
                    {
                        java.lang.Thread.currentThread();
                        java.lang.Thread.sleep(500L);
                    }
                    catch (Exception e)
                    {
                    }
                }

            }
        }
        else
        {
            String[][] waitTable = new String[1][2];
            waitTable[0][0] = "false";
            waitTable[0][1] = "Connecting. Please wait...";
            return waitTable;
        }

        // After a failed first round only row 0 is set; on success rows 1 to 10 hold the ranking.
        return this.resultTable;
    }

    /**
     * Does one request on the worker thread. It writes requestData, checks the response code,
     * reads the whole body and judges success by the reply format of the current round. It then
     * fills resultTable and clears busy so submitScore can go on.
     */
    public final void run()
    {
        try
        {
            // Clears any failure left from the previous round, so each round is judged on its own.
            this.failed = false;

            // A superseded request leaves without filling the result table
            if (this.lastThread != this.currentThread)
            {
                return;
            }

            try
            {
                this.outputStream = this.connection.openOutputStream();
                if (this.requestData != null)
                {
                    this.outputStream.write(this.requestData.getBytes());
                    System.out.println("url: " + this.url + "?"
                        + this.requestData);
                }
            }
            catch (IOException e)
            {
                // A failed write only records the message; failed is not set here, so the outcome
                // then depends on the response code.
                this.errorMessage = "No connection available. Try again.";
            }
            finally
            {
                try
                {
                    if (this.outputStream != null)
                    {
                        this.outputStream.close();
                    }
                }
                catch (IOException e)
                {
                }
                finally
                {
                    this.outputStream = null;
                }

            }

            // The thread check is repeated after each blocking step (response code, reading,
            // parsing), so a thread replaced in the meantime returns without writing the shared
            // fields.
            if (this.lastThread == this.currentThread)
            {
                int responseCode = this.connection.getResponseCode();
                if (this.lastThread == this.currentThread)
                {
                    if (responseCode != HttpConnection.HTTP_OK)
                    {
                        this.errorMessage = "Connection error. Please try again";
                        this.failed = true;
                    }
                    else
                    {
                        this.inputStream = this.connection.openInputStream();
                        if (this.inputStream != null)
                        {
                            try
                            {
                                String response = "";
                                StringBuffer buffer;
                                buffer = new StringBuffer();

                                int read;
                                if (this.lastThread != this.currentThread)
                                {
                                    return;
                                }
                                // Each byte read becomes one char, so the body is handled one byte
                                // per character.
                                while ((read = this.inputStream.read()) != -1)
                                {
                                    buffer.append((char) read);
                                }
                                if (this.lastThread != this.currentThread)
                                {
                                    return;
                                }
                                response = buffer.toString();
                                System.out.println("return :" + response + ":");

                                if(!this.useFirstUrl)
                                {
                                    // Each '\n' moves to the next slot and other characters, '\r'
                                    // included, are appended. For example "Ann\n50\nBob\n40\n"
                                    // gives slots Ann, 50, Bob, 40 and lineIndex 4. A reply with
                                    // more than 19 newlines indexes past the 20 slots and ends in
                                    // the catch below.
                                    int lineIndex = 0;
                                    int length = response.length();
                                    this.responseLines = new String[20];
                                    int i = 0;

                                    for(i = 0; i < 20; ++i)
                                    {
                                        this.responseLines[i] = "";
                                    }

                                    for(i = 0; i < length; ++i)
                                    {
                                        if (response.charAt(i) != '\n')
                                        {
                                            this.responseLines[lineIndex] = new StringBuffer()
                                                .append(this.responseLines[lineIndex]).append(response.charAt(i))
                                                .toString();
                                        }
                                        else
                                        {
                                            ++lineIndex;
                                        }
                                    }
                                    if (this.lastThread != this.currentThread)
                                    {
                                        return;
                                    }
                                    // A single line holds the server's error message
                                    if (lineIndex <= 1)
                                    {
                                        // For example "No scores\n" leaves lineIndex at 1, so "No
                                        // scores" becomes the error shown in row 0.
                                        this.failed = true;
                                        this.errorMessage = this.responseLines[0];
                                    }
                                }
                                else
                                {
                                    // For the score post, only a body of exactly "Error." counts
                                    // as failure; any other body is success.
                                    if (response.equals("Error."))
                                    {
                                        this.failed = true;
                                        this.errorMessage = "Connection error. Please try again";
                                    }
                                }

                                if (this.lastThread != this.currentThread)
                                {
                                    return;
                                }
                            }
                            catch (Exception e)
                            {
                                // Any exception while reading or parsing the body, including the
                                // line-slot overflow, ends up with this message.
                                this.errorMessage = "Out of memory. Close the application and try again.";
                                this.failed = true;
                            }
                        }
                        else
                        {
                            this.errorMessage = "Server connection error. Please try again.";
                            this.failed = true;
                        }
                    }
                }
                else
                {
                    return;
                }
            }
            else
            {
                return;
            }
        }
        catch (IOException e)
        {
            this.errorMessage = "Connection error. Please try again";
            this.failed = true;
        }
        catch (Exception e)
        {
            this.errorMessage = "Connection error. Please try again";
            this.failed = true;
        }
        finally
        {
            // This also runs on the early returns, so the connection and streams are closed even
            // when the thread was superseded.
            try
            {
                if (this.connection != null)
                {
                    this.connection.close();
                    this.connection = null;
                }

                if (this.inputStream != null)
                {
                    this.inputStream.close();
                    this.inputStream = null;
                }

                if (this.outputStream != null)
                {
                    this.outputStream.close();
                    this.outputStream = null;
                }
            }
            catch (Exception e)
            {
            }

        }


        // A successful first round leaves the table untouched, because the second round fills it.
        if (this.failed)
        {
            this.resultTable[0][0] = "false";

            this.resultTable[0][1] = this.errorMessage;
        }
        else if(!this.useFirstUrl)
        {
            this.resultTable[0][0] = "true";
            this.resultTable[0][1] = "";
            for (int row = 0; row < 10; ++row)
            {
                try
                {
                    this.resultTable[row + 1][0] = this.responseLines[0
                        + (row << 1)];
                    this.resultTable[row + 1][1] = this.responseLines[1
                        + (row << 1)];
                }
                catch (Exception e)
                {
                    this.resultTable[row + 1][0] = "Empty";
                    this.resultTable[row + 1][1] = "0";
                }
            }
        }

        // This releases the polling loop in submitScore.
        this.busy = false;
    }
}
