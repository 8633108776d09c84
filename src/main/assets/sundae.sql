CREATE TABLE category (id INTEGER PRIMARY KEY, image_name TEXT NOT NULL);
CREATE TABLE item (id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, image_name TEXT NOT NULL);
INSERT INTO category (id, image_name) VALUES (0, 'category_0'), (1, 'category_1'), (2, 'category_2'), (3, 'category_3'), (4, 'category_4'), (5, 'category_5'), (6, 'category_6');
INSERT INTO item (category_id, image_name) VALUES
(0, 'background_0'), (0, 'background_1'), (0, 'background_2'), (0, 'background_3'), (0, 'background_4'), (0, 'background_5'), (0, 'background_6'), (0, 'background_7'),
(1, 'sprinkles_0'), (1, 'sprinkles_1'), (1, 'sprinkles_2'), (1, 'sprinkles_3'), (1, 'sprinkles_4'), (1, 'sprinkles_5'), (1, 'sprinkles_6'), (1, 'sprinkles_7'),
(2, 'apple_0'), (2, 'apple_1'), (2, 'apple_2'), (2, 'apple_3'), (2, 'apple_4'), (2, 'apple_5'), (2, 'apple_6'), (2, 'apple_7'),
(3, 'fruit_0'), (3, 'fruit_1'), (3, 'fruit_2'), (3, 'fruit_3'), (3, 'fruit_4'), (3, 'fruit_5'), (3, 'fruit_6'), (3, 'fruit_7'),
(4, 'candy_0'), (4, 'candy_1'), (4, 'candy_2'), (4, 'candy_3'), (4, 'candy_4'), (4, 'candy_5'), (4, 'candy_6'), (4, 'candy_7'),
(5, 'cream_0'), (5, 'cream_1'), (5, 'cream_2'), (5, 'cream_3'), (5, 'cream_4'), (5, 'cream_5'), (5, 'cream_6'), (5, 'cream_7'),
(6, 'plate_0'), (6, 'plate_1'), (6, 'plate_2'), (6, 'plate_3'), (6, 'plate_4'), (6, 'plate_5'), (6, 'plate_6'), (6, 'plate_7');
