/*
 * Loads a fixed set of short sounds from a hex text resource and plays or stops them by index
 * through the device sound API. loadSounds must run first: until then sounds is null, and play and
 * stop fail silently inside their catch blocks. Any error while reading the resource ends loading
 * early, and every unfilled slot keeps an empty byte array.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.InputStream;

public class SoundPlayer implements SoundListener
{

    /**
     * Set true by the constructor; play is a no-op while false, stop is not affected.
     */
    public static boolean enabled = false;

    private Sound[] sounds;

    /**
     * Static, so it is shared by every instance and replaced on each loadSounds call.
     */
    private static byte[][] soundData;

    public SoundPlayer()
    {
        enabled = true;
    }

    public void soundStateChanged(Sound sound, int event)
    {
    }

    /**
     * loops and priority are ignored. The gain is set on every call, and each sound plays once.
     */
    public void play(int index, int gain, int loops, int priority)
    {
        if (enabled)
        {
            try
            {
                this.sounds[index].setGain(gain);
                this.sounds[index].play(1);
            }
            catch (Exception e)
            {
            }

        }
    }

    public void stop(int index, int mode)
    {
        try
        {
            this.sounds[index].stop();
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Each line of /Sound.dat is one sound in hex, and its position sets the sound's index. '\r'
     * is dropped, so CRLF files work. A final line without '\n' is not stored. A ninth line
     * overflows the eight slots and ends reading, keeping the first eight.
     */
    public void loadSounds()
    {
        soundData = new byte[8][0];

        StringBuffer stringBuffer = new StringBuffer();
        int c;
        int i = 0;

        try
        {
            InputStream inputStream;
            // The path is absolute, so it resolves from the root of the application's resources
            // whichever class is used to look it up.
            if ((inputStream = "/Sound.dat".getClass().getResourceAsStream("/Sound.dat")) != null)
            {
                while ((c = inputStream.read()) != -1)
                {
                    if ((c == '\n') || (c == '\r'))
                    {
                        if (c == '\n')
                        {
                            soundData[i++] = hexToBytes(stringBuffer.toString());
                            stringBuffer = new StringBuffer();
                        }
                    }
                    else
                    {
                        stringBuffer.append((char) c);
                    }
                }
                inputStream.close();
            }
        }
        catch (Exception e)
        {
        }

        // A Sound is built for all eight slots, including those left empty.
        this.sounds = new Sound[soundData.length];

        for (int index = 0; index < soundData.length; index++)
        {
            this.sounds[index] = new Sound(soundData[index], 1);
            this.sounds[index].setSoundListener(this);
            this.sounds[index].init(soundData[index], 1);
        }
    }

    /**
     * Turns each pair of hex digits into one byte; for example "0aff" gives {10, -1}. It throws on
     * an odd length, a leading '-' or a non-hex pair, and the exception ends loading in
     * loadSounds.
     */
    private static byte[] hexToBytes(String hexString) throws Exception
    {
        if ((hexString.length() % 2) != 0)
        {
            throw new Exception("Err 1");
        }

        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            String value = hexString.substring(i * 2, i * 2 + 2);
            // parseInt would accept a signed pair such as "-1", so a '-' is rejected before
            // parsing.
            if (value.charAt(0) == '-')
            {
                throw new Exception("Err 2");
            }
            else
            {
                int intValue;
                try
                {
                    intValue = Integer.parseInt(value, 16);
                }
                catch (NumberFormatException ex)
                {
                    throw new Exception("Err 3: " + value);
                }

                // The cast keeps the low 8 bits, so 255 from "ff" is stored as -1.
                bytes[i] = (byte) intValue;
            }
        }

        return bytes;
    }
}
