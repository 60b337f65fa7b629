/*
 * Stand-in for the app's backend (Urls.BASEURL), which can't be had here: a small server on the JDK's
 * HTTP server for the two calls ApiService makes. It holds tests, their questions and answer keys,
 * read from JSON of the form {"testId": [{"questionId", "heading", "question", "options", "answer"}]}.
 * No test is purchased unless grant() is called for it.
 */
package com.nortazo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StubServer {
    private final Gson gson = new Gson();
    private final JsonObject tests;
    private final Set<String> attempted = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> granted = Collections.synchronizedSet(new HashSet<String>());
    private final HttpServer server;

    /** Serves the tests in testsJson on localhost; port 0 takes a free one. */
    public StubServer(Reader testsJson, int port) throws IOException {
        tests = gson.fromJson(testsJson, JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/getTestQuestions", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                respond(exchange, getTestQuestions(form.get("user_id"), form.get("test_id")));
            }
        });
        server.createContext("/submitAnswers", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                respond(exchange, submitAnswers(form.get("user_id"), form.get("test_id"), form.get("answers")));
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Marks the test as purchased by the user. */
    public void grant(String userId, String testId) {
        granted.add(userId + "#" + testId);
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray questionsOf(String testId) {
        JsonElement questions = tests.get(testId);
        return questions == null ? new JsonArray() : questions.getAsJsonArray();
    }

    private JsonObject getTestQuestions(String userId, String testId) {
        JsonObject response = new JsonObject();
        response.addProperty("purchased", granted.contains(userId + "#" + testId));
        JsonArray questions = questionsOf(testId);
        if (attempted.contains(userId + "#" + testId)) {
            response.addProperty("status", "already attempt");
        } else if (questions.size() == 0) {
            response.addProperty("status", "0");
        } else {
            JsonArray withoutKey = questions.deepCopy();
            for (JsonElement question : withoutKey) {
                question.getAsJsonObject().remove("answer");
            }
            response.addProperty("status", "1");
            response.add("questions", withoutKey);
        }
        return response;
    }

    /** Scores "questionId#answer|..." against the key; answer 0 is unanswered, neither correct nor wrong. */
    private JsonObject submitAnswers(String userId, String testId, String answers) {
        JsonObject response = new JsonObject();
        JsonArray questions = questionsOf(testId);
        if (!attempted.add(userId + "#" + testId)) {
            response.addProperty("status", "already attempt");
            return response;
        }
        Map<String, String> keys = new HashMap<>();
        for (JsonElement question : questions) {
            keys.put(question.getAsJsonObject().get("questionId").getAsString(), question.getAsJsonObject().get("answer").getAsString());
        }
        int correct = 0;
        int wrong = 0;
        for (String pair : answers.split("\\|")) {
            String[] parts = pair.split("#");
            if (parts.length == 2 && keys.containsKey(parts[0]) && !parts[1].equals("0")) {
                if (keys.get(parts[0]).equals(parts[1])) {
                    correct++;
                } else {
                    wrong++;
                }
            }
        }
        response.addProperty("status", "1");
        response.addProperty("correct", correct);
        response.addProperty("wrong", wrong);
        response.add("questions", questions);
        return response;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String field : body.toString("UTF-8").split("&")) {
            String[] parts = field.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return form;
    }

    private void respond(HttpExchange exchange, JsonObject response) throws IOException {
        byte[] bytes = gson.toJson(response).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Arguments: the tests file (stubs/tests.json) and the port (8080). */
    public static void main(String[] args) throws IOException {
        String file = args.length > 0 ? args[0] : "stubs/tests.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        StubServer stub = new StubServer(new FileReader(file), port);
        System.out.println("Stand-in server at " + stub.getUrl());
    }
}
