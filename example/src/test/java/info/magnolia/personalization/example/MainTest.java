/*
 * Runs Main with two requests from the same address and captures what it prints. The first request
 * only detects traits. The second previews a persona, a country, a visitor type and a date through
 * parameters. The checks cover each request's traits and the page it is served.
 */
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
        // Autoflush and UTF-8 match the decoding below, and finally restores the console even if
        // main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Main.main(new String[]{"/personalization-demo", "ip=81.2.69.142", "cookie:theme=dark",
                    "/personalization-demo", "ip=81.2.69.142", "cookie:theme=light", "previewPersona=/swiss-cookie-fan", "previewCountry=de",
                    "previewVisitor=RETURNING", "previewDate=2027-01-31-12-00-00"});
        } finally {
            System.setOut(console);
        }
        // Element 0 holds whatever was printed before the first request, so the two requests are
        // elements 1 and 2.
        String[] requests = printed.toString("UTF-8").split("Request ");

        assertTrue(requests[1].contains("cookies: theme=dark\n    country: GB\n    date: "));
        // previewed traits (parameters, else the persona's) win over the detected ones
        assertTrue(requests[2].contains("cookies: newsletter=yes, theme=dark\n    country: de\n    date: Sun Jan 31 12:00:00 "));
        assertTrue(requests[2].contains("visitor: RETURNING\n"));
        // Both requests, previewed or not, must get the unlicensed notice and the same original
        // nodes.
        for (int i = 1; i < 3; i++) {
            assertTrue(requests[i].contains("page (not licensed: every visitor is served the originals):\n    /personalization-demo title=Personalization demo\n"
                    + "    /personalization-demo/main\n    /personalization-demo/main/teaser text=Welcome\n"));
        }
    }
}
