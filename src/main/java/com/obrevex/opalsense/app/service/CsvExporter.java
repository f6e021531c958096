/*
 * Writes every stored card's transaction history to a stream as comma-separated text. export
 * writes a fixed 15-column header, then asks the DataService for all cards and, for each card id,
 * for its transactions, and writeRow turns each of these into one row.
 */
package com.obrevex.opalsense.app.service;

import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.Transaction;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class CsvExporter {

    private final DataService history;

    public CsvExporter(DataService history) {
        this.history = history;
    }

    /**
     * Every value is wrapped in double quotes with inner quotes doubled, so commas and quotes
     * survive: He said "hi" becomes "He said ""hi""", and null becomes "".
     */
    private void writeRow(BufferedWriter writer, Object[] row)
            throws IOException {
        for (int i = 0; i < row.length; i++) {
            String value = "";
            if (row[i] != null) {
                value = row[i].toString();
            }
            writer.write("\"" + value.replaceAll("\"", "\"\"") + "\"");

            // Add a comma to all but the last element.
            writer.write(i < row.length - 1 ? "," : "");
        }
        writer.write("\n");
    }

    public void export(OutputStream out) throws IOException {
        // Closing the writer also closes the caller's stream, so it cannot be reused afterwards;
        // text uses the platform default charset.
        try (OutputStream stream = out;
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream))) {
            writeRow(writer, new String[]{"Card Number", "Card Name", "Transaction",
                    "Date Time", "Mode", "Journey", "Description", "From", "To",
                    "Fare Type", "Full Fare", "Discount", "Fare Charged", "No Tap On",
                    "No Tap Off"});
            for (Journey journey : history.loadCards()) {
                for (Transaction trip : history.loadTrips(journey.getId())) {
                    // Amounts are held in cents and divided by 100.0, so 250 prints as 2.5; flags
                    // print as 1 or 0.
                    writeRow(writer, new String[]{journey.getNumber(), journey.getName(),
                            Integer.toString(trip.getSequence()), trip.getTime().toString(),
                            trip.getKind(), String.valueOf(trip.getJourneyNumber()), trip.getLabel(),
                            trip.getRoute(), trip.getStation(), trip.getProduct(),
                            Double.toString(trip.getDelta() / 100.0),
                            Double.toString(trip.getIndex() / 100.0),
                            Double.toString(trip.getBalanceCents() / 100.0),
                            trip.isPending() ? "1" : "0", trip.isRefund() ? "1" : "0"});
                }
            }
        }
    }
}
