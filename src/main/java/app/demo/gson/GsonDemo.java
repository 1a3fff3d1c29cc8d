/*
 * Builds a Gson with custom adapters for integer, double and long values plus a lenient adapter
 * factory. It then parses a fixed JSON object into User and prints the result. In that object,
 * name and age are null, sex is a quoted number and id is a non-numeric string.
 */
package app.demo.gson;

import app.network.converter.gson.DoubleTypeAdapter;
import app.network.converter.gson.IntegerTypeAdapter;
import app.network.converter.gson.LenientTypeAdapterFactory;
import app.network.converter.gson.LongTypeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class GsonDemo {

    public static void main(String[] args) {
        String json ="{\n" +
                "\t\"name\" : null,\n" +
                "\t\"age\" : null,\n" +
                "\t\"sex\" : \"1\",\n" +
                "\t\"id\" : \"fhfgk\"\n" +
                "}";
        // Each adapter is registered for both the boxed and the primitive class because Gson
        // matches registered adapters by exact type. An int field would not pick up an adapter
        // registered only for Integer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class,new IntegerTypeAdapter())
                .registerTypeAdapter(int.class,new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class,new DoubleTypeAdapter())
                .registerTypeAdapter(double.class,new DoubleTypeAdapter())
                .registerTypeAdapter(Long.class,new LongTypeAdapter())
                .registerTypeAdapter(long.class,new LongTypeAdapter())
                .registerTypeAdapterFactory(new LenientTypeAdapterFactory())
                .create();
        User user = gson.fromJson(json, User.class);
        System.out.println(user.toString());
    }


    public static class User implements Serializable {
        public String name;
        public int age;
        public int sex;
        public long id;

        @Override
        public String toString() {
            return "User{" +
                    "name='" + name + '\'' +
                    ", age=" + age +
                    ", sex=" + sex +
                    ", id=" + id +
                    '}';
        }
    }
}
