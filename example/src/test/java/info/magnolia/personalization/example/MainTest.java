package info.magnolia.personalization.example;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainTest {

    @Test
    public void printsTheCollectedTraitsAndTheDeliveredPage() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Main.main(new String[]{"/personalization-demo", "ip=81.2.69.142", "cookie:theme=dark",
                    "/personalization-demo", "previewPersona=/swiss-cookie-fan", "previewCountry=ch"});
        } finally {
            System.setOut(console);
        }
        String[] requests = printed.toString("UTF-8").split("Request ");

        assertTrue(requests[1].contains("cookies: theme=dark\n    country: GB\n    date: "));
        assertTrue(requests[2].contains("cookies: newsletter=yes, theme=dark\n    country: ch\n"));
        for (int i = 1; i < 3; i++) {
            assertTrue(requests[i].contains("page (not licensed: every visitor is served the originals):\n    /personalization-demo title=Personalization demo\n"
                    + "    /personalization-demo/main\n    /personalization-demo/main/teaser text=Welcome\n"));
        }
    }
}
