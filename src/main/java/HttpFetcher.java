import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetcher {
    public static HttpFetcher instance = new HttpFetcher();
    public boolean loading = false;
    private Vector pendingRequests = new Vector();
    private Vector responseCache = new Vector();
    private Vector responseBuffers = new Vector();
    private static boolean cancelled = false;
    public static String lastResponse = null;
    public static int requestCode = 0;
    public static int requestState = 0;
    public static HttpConnection connection = null;
    private static Vector pendingUrls = new Vector();
    private static Vector pendingParams = new Vector();
    private static byte[] readBuffer = null;

    public HttpFetcher() {
    }

    public static String fetch(String url) throws IOException {
        InputStream inputStream = null;
        String response = "";
        if (url == null) {
            return null;
        } else {
            response = fetchUrl(url);
            return response;
        }
    }

    // Splits the query string off the URL and sends it as the POST body
    public static String fetchUrl(String url) throws IOException {
        InputStream inputStream = null;
        String response = "";
        if (url == null) {
            return null;
        } else {
            if (url.indexOf("?") > 0) {
                response = post(url.substring(0, url.indexOf("?")), url.substring(url.indexOf("?") + 1));
            } else {
                response = post(url, "");
            }

            return response;
        }
    }

    public static String post(String url, String params) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        StringBuffer stringBuffer = new StringBuffer();
        String response = "";

        try {
            resetConnection();
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
            outputStream = connection.openOutputStream();
            outputStream.write(params.getBytes());
            outputStream.flush();
            if (connection.getResponseCode() == 200) {
                inputStream = connection.openDataInputStream();

                int i=0;
                String chunk;
                while((chunk = readChunk(inputStream)) != null) {
                    i++;
                    response = response + chunk;
                }
            } else {
                System.out.println("Return code=" + connection.getResponseCode());
                return null;
            }
        } catch (Exception e) {
            System.out.println("Exception :" + e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }

            resetConnection();
        }

        return decodeBytes(response.getBytes("ISO-8859-1"));
    }

    // Reads up to 512 bytes; returns null once the stream is exhausted. Each byte is kept as one
    // char, so a UTF-8 sequence split between two chunks is whole again when post takes the bytes
    // back for decodeBytes.
    private static String readChunk(InputStream inputStream) throws IOException {
        int offset = 0;
        int size = 0;
        if (readBuffer == null) {
            readBuffer = new byte[512];
        }

        while(offset < readBuffer.length && (size = inputStream.read()) != -1) {
            readBuffer[offset++] = (byte)size;
        }

        if (size == -1 && offset == 0) {
            return null;
        } else {
            String chunk = new String(readBuffer, 0, offset, "ISO-8859-1");
            return chunk;
        }
    }

    public static String decodeBytes(byte[] buffer) {
        return decodeHtml(buffer, buffer.length);
    }

    // Decodes UTF-8 byte sequences and HTML entities into a string
    public static String decodeHtml(byte[] buffer, int argLength) {
        StringBuffer stringBuffer = new StringBuffer();
        Character decodedChar = null;
        String entity = null;
        int i = 0;
        int length = 0;
        if (buffer == null) {
            return "";
        } else {
            for(i = 0; i < buffer.length && i < argLength; ++i) {
                if (length > 0 && ((buffer[i] & -128) != 0 || entity.length() > 8)) {
                    stringBuffer = stringBuffer.append(entity);
                    entity = null;
                    length = 0;
                }

                if ((buffer[i] & -128) == 0) {
                    char letter = (char)buffer[i];
                    if (length <= 0 && letter != '&') {
                        stringBuffer.append(new Character(letter));
                    } else {
                        if (entity == null) {
                            entity = "";
                        }

                        if (letter == ';') {
                            entity = entity + new Character(letter);
                            if (entity.length() >= 4) {
                                String txt = entity;
                                entity = null;
                                if (txt.equals("&nbsp;")) {
                                    stringBuffer.append(" ");
                                } else if (txt.equals("&gt;")) {
                                    stringBuffer.append(">");
                                } else if (txt.equals("&lt;")) {
                                    stringBuffer.append("<");
                                } else if (txt.equals("&amp;")) {
                                    stringBuffer.append("&");
                                } else {
                                    decodedChar = decodeEntity(txt);
                                    stringBuffer.append(decodedChar != null ? decodedChar.toString() : txt);
                                }
                            } else if (entity.length() >= 0) {
                                decodedChar = decodeEntity(entity);
                                stringBuffer.append(decodedChar != null ? decodedChar.toString() : entity);
                                entity = null;
                            }

                            length = 0;
                        } else {
                            if (entity == null) {
                                entity = "";
                            }

                            entity = entity + new Character(letter);
                            length = 1;
                        }
                    }
                } else if ((buffer[i] & -32) == -64) {
                    if (buffer.length <= i + 1 || (buffer[i + 1] & -64) != -128) {
                        stringBuffer.append("?");
                        continue;
                    }

                    decodedChar = new Character((char)(('\u0000' | (char)(buffer[i] & 31)) << 6 | buffer[i + 1] & 63));
                    stringBuffer.append(decodedChar);
                    ++i;
                } else if ((buffer[i] & -16) == -32) {
                    if (buffer.length <= i + 2 || (buffer[i + 1] & -64) != -128 || (buffer[i + 2] & -64) != -128) {
                        stringBuffer.append("?");
                        continue;
                    }

                    decodedChar = new Character((char)((char)(buffer[i] & 15) << 12 | (buffer[i + 1] & 63) << 6 | buffer[i + 2] & 63));
                    stringBuffer.append(decodedChar);
                    i += 2;
                } else if ((buffer[i] & -8) == -16) {
                    if (buffer.length <= i + 3 || (buffer[i + 1] & -64) != -128 || (buffer[i + 2] & -64) != -128 || (buffer[i + 3] & -64) != -128) {
                        stringBuffer.append("?");
                        continue;
                    }

                    // Past 0xFFFF a character takes a surrogate pair.
                    int codePoint = (buffer[i] & 7) << 18 | (buffer[i + 1] & 63) << 12 | (buffer[i + 2] & 63) << 6 | buffer[i + 3] & 63;
                    stringBuffer.append((char)(0xD7C0 + (codePoint >> 10))).append((char)(0xDC00 | codePoint & 0x3FF));
                    i += 3;
                } else if ((buffer[i] & -4) == -8) {
                    if (buffer.length <= i + 4 || (buffer[i + 1] & -64) != -128 || (buffer[i + 2] & -64) != -128 || (buffer[i + 3] & -64) != -128 || (buffer[i + 4] & -64) != -128) {
                        stringBuffer.append("?");
                        continue;
                    }

                    decodedChar = new Character((char)((char)(buffer[i] & 3) << 24 | (buffer[i + 1] & 63) << 18 | (buffer[i + 2] & 63) << 12 | (buffer[i + 3] & 63) << 6 | buffer[i + 4] & 63));
                    stringBuffer.append(decodedChar);
                    i += 4;
                } else if ((buffer[i] & -2) == -4) {
                    if (buffer.length <= i + 5 || (buffer[i + 1] & -64) != -128 || (buffer[i + 2] & -64) != -128 || (buffer[i + 3] & -64) != -128 || (buffer[i + 4] & -64) != -128 || (buffer[i + 5] & -64) != -128)             {
                        stringBuffer.append("?");
                        continue;
                    }

                    decodedChar = new Character((char)((char)(buffer[i] & 3) << 30 | (buffer[i + 1] & 63) << 24 | (buffer[i + 2] & 63) << 18 | (buffer[i + 3] & 63) << 12 | (buffer[i + 4] & 63) << 6 | buffer[i + 5] & 63));
                    stringBuffer.append(decodedChar);
                    i += 5;
                } else {
                    stringBuffer.append("?");
                }
            }

            if (length > 0) {
                stringBuffer.append(entity);
            }

            if (stringBuffer == null) {
                return null;
            } else {
                String decodedString = stringBuffer.toString();
                stringBuffer.delete(0, stringBuffer.length());
                decodedChar = null;
                entity = null;
                return decodedString;
            }
        }
    }

    // Decodes a hexadecimal character reference such as "&#x4e2d;"
    public static Character decodeEntity(String entity) {
        int beginPos = 0;
        int endPos = 0;
        Character decodedChar = null;
        if ((beginPos = entity.indexOf("&#x")) >= 0 && (endPos = entity.indexOf(";", beginPos)) >= 0) {
            try {
                decodedChar = new Character((char)Integer.parseInt(entity.substring(beginPos + 3, endPos), 16));
            } catch (Exception e) {
                endPos = -1;
                decodedChar = new Character('?');
            }
        } else {
            endPos = -1;
        }

        return decodedChar;
    }

    public static void resetConnection() {
        requestState = 0;
        requestCode = -1;
        if (connection != null) {
            try {
                connection.close();
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }
}
