public class GameTextData {

    // ==================== MENU AND UI TEXT ====================

    // In-game menu labels
    public static final String[] mainMenuLabels = {
        "Để tiếp tục trò chơi",
        "Âm nhạc:",
        "Game giúp",
        "Vê\u0300 menu chính",
        "Game Store"
    };

    // Main menu options
    public static final String[] startMenuLabels = {
        "Quick Start",
        "World Cup",
        "Giao hữu",
        "Hươ\u0301ng dâ\u0303n",
        "Set",
        "Trợ giúp",
        "Giới",
        "Ra"
    };

    // Sound effects question
    public static final String soundPrompt = "MobileGames.example - Bật âm thanh? ";

    // Yes/No options
    public static final String[] yesNoOptions = {"Co\u0301", "Không"};

    // Team names
    public static final String[] teamNames = {
        "Nam Triều Tiên",
        "Nhật",
        "Nam Phi",
        "Anh",
        "Italy",
        "Brazil"
    };

    // ==================== HELP AND INSTRUCTIONS ====================

    // Controls help text. Provides instructions for player movement and ball actions.
    public static final String controlsHelpText =
        "1.Phím mũi tên và“2,4,6,8”Người chạy kiểm soát(“1,3,7,9Là một hướng xiên”)。/n"
        + "2.báo chí của chúng tôi quả bóng,“5”传球，按“0”射门。/n"
        + "3.Phòng thủ báo chí“0”铲球，按“5”Chuyển sang chơi。/n"
        + "4.Con người cần để giải phóng cơn giận dữ giết chết, báo chí“0”Chính để giải phóng giết。/n"
        + "5.Trong trò chơi có thể lưu trữ các gói siêu kỹ năng.";

    // Game tutorial hints.
    public static final String[] tutorialHints = {
        "Nhấn phím mũi tên để điều khiển chuyển động của nhân vật chính", // 0
        "Bâ\u0301m 5 trọng điểm vượt qua",  // 1
        "Báo chí liên tục 2、4、6、8 Hoặc các phím mũi tên để hai, ngọn lửa đã cho ra!",    // 2
        "Nhấn phím 0 để soa\u0323c",   // 3
        "Bấm 0 đê\u0309 su\u0301t",            // 4
        "Bấm phi\u0301m 0 để tăng cường năng lực",  // 5
        "Bấm số 0 trọng điểm khởi động giết bắn",  // 6
        "Dạy kết thúc!",// 7
        "Bấm số 0 trọng điểm khởi động giết bắn" // 8
    };

    // ==================== GAME SEQUENCE SCRIPT ====================

    // Dialogue sequences made of value pairs; the second value of each pair
    // runs through the indices of `dialogueScript`.
    public static final int[][][] sequenceTable = {
        {{0, 1}, {1, 2}, {0, 3}, {1, 4}, {0, 5}},
        {{0, 6}, {1, 7}, {0, 8}},
        {{0, 9}, {1, 10}, {0, 11}, {1, 12}},
        {{1, 13}, {2, 14}, {0, 15}, {3, 16}},
        {{2, 17}, {5, 18}, {0, 19}, {5, 20}},
        {{4, 21}, {2, 22}, {3, 23}, {4, 24}, {2, 25}},
        {{0, 26}, {5, 27}},
        {{5, 28}, {0, 29}, {3, 30}, {4, 31}},
        {{0, 32}, {1, 33}, {2, 34}, {3, 35}, {4, 36}, {0, 37},
         {1, 38}, {2, 39}, {3, 40}, {6, 41}, {2, 42}, {5, 43},
         {6, 44}, {6, 45}, {1, 46}, {5, 47}, {4, 48}, {6, 49}, {5, 50}}
    };

    // Coordinate pairs
    public static final int[] hotspotCoords = {
        74, -10, 199, -13, 443, -10, 466, -15, 484, -7, 623, -7,
        74, -7, 517, -6, 237, -8, 303, -9, 325, -5, 659, -22, 685, -7
    };

    // Position and size values
    public static final int[] buttonPositions = {
        198, 67, 208, 64, 120, 131, 98, 52,
        112, 64, 66, 112
    };

    // Level values
    public static final int[] powerLevels = {1, 2, 4, 6, 8, 10};

    // Coordinate pairs (x, y)
    public static final int[] goalBounds = {9, 137, 9, 139, 749, 137, 749, 139};
    /**
     * Twelve integers with the same layout as goalBounds, where the value at index 2k is the x and
     * the value at 2k+1 is the y of pair k. That gives six pairs: the first three (x 70, 324, 557)
     * share y -56, and the last three (x 99, 306, 515) share y -60. Any change must keep an even
     * count, or the last pair loses its y.
     */
    public static final int[] ballPositions = {70, -56, 324, -56, 557, -56, 99, -60, 306, -60, 515, -60};

    // Game feature descriptions and tips
    public static final String promoText = "Muốn đặt trả thù? Muốn có những kỹ năng mới để đánh bại đối thủ? Giống như cơn giận tăng tốc? Super Spree được mở ngay lập tức?";

    // Game tips and suggestions
    public static final String[] commentaryLines = {
        "Chậm phát triển của cơn giận dữ? Đi tới cửa hàng trò chơi xung quanh nó, tốc độ có thể tăng gấp đôi Oh!",
        "Sec giết quyền năng vô cùng, có thể dễ dàng xâm nhập mục tiêu của đối phương.",
        "Bộ mặt của kẻ yếu có thể dễ dàng giết chết một chiến thắng, nhưng một đối thủ mạnh trong khi đối mặt với khó khăn để diễn viên!",
        "Anh em sẽ giết chết không chỉ chất béo trong việc sử dụng phòng thủ, nhưng cũng có vũ khí tấn công!",
        "Mỗi bàn thắng ở World Cup đã bị rơi ra trong loại trực tiếp không? Mua một món quà lớn!",

        "Mặc dù thủ môn Tai Chi có thể giải quyết tình hình nguy hiểm, nhưng họ tiêu thụ cơn thịnh nộ.",
        "Nếu đó là khó khăn để đáp ứng giận dữ chống lại một đối thủ mạnh, hãy thử một cửa hàng'Big quà tặng'",
        "Trong mỗi cảnh khán giả, rất nhiều niềm vui Oh, để xem những gì họ đang làm điều đó!",
        "Tại sao mạng của động vật châu Phi? Đó là linh vật của Kung Fu bóng đá!",
        "Nếu tích lũy đầy giận dữ, nhấn'0'Nút hai lần sẽ có thể phát hành các vụ nổ khí giết Sec.",
        "'Thực sự nam tính dám đối mặt với cuộc sống ảm đạm, khuôn mặt rỉ máu.'",
        "'Cuộc sống là một bàn uống cà phê, ở trên là những cái tách.'",

        "Tôi muốn trò chơi này, dành riêng để mang lại cho chúng tôi bất ngờ của đội tuyển bóng đá Trung Quốc!",
        "Tại sao đàn ông và phụ nữ với những nỗ lực của đội bóng, bởi vì công việc này không mệt mỏi!",
        "Phát hành khi anh trai giết chất béo bảo vệ của trận đấu, nhưng thời gian hạn chế để tận dụng."
    };

    // ==================== BATTLE SYSTEM DATA ====================

    // Attack power values per team
    public static final int[] attackPowers = {60, 65, 75, 75, 80, 90};

    // Stamina costs per team
    public static final int[] staminaCosts = {10, 10, 15, 15, 20, 20};

    // Skill names
    public static final String[] skillNames = {
        "Tốc độ Rage",
        "Tiannvsanhua",
        "Tức giận khắp nơi trên",
        "Pandora's Box"
    };

    // Skill descriptions.
    public static final String[] skillDescriptions = {
        "Mở Super gói bạn ngay lập tức có thể có được:/n/n-10Times của giận dữ, bỏ giết không giới hạn/n-Pandora's Box, miễn phí để biến những thứ xung quanh/n-Công nghệ Fung Mo chín ngày, một kẻ thù giết chết",
        "Quay lại thời gian, để biến những thứ xung quanh, nhóm nghiên cứu sẽ được loại bỏ lại quá khứ, mua của thường trực và hiệu quả, và trình bày giết Sec Fung Mo.",
        "Không thể bác bỏ, chiến thắng Plough (tức giận đầy đủ, một trò chơi của giết không giới hạn)",
        "Quay lại thời gian, để biến những thứ xung quanh, nhóm nghiên cứu sẽ được loại bỏ lại quá khứ, mua của thường trực và hiệu quả, và trình bày giết Sec Fung Mo."
    };

    // ==================== GAME EXTRAS AND EXTENSIONS ====================

    // Prompt asking whether to download more games.
    public static final String downloadPrompt = "Cho dù để tải về các trò chơi thú vị hơn?";

    // Quit confirmation prompt.
    public static final String quitConfirm = "Bạn có chắc chắn thoát khỏi trò chơi?";

    // ==================== GAME TIPS AND ADVICE ====================

    // Same download prompt text as `downloadPrompt`.
    public static final String downloadPromptAlt = "Cho dù để tải về các trò chơi thú vị hơn?";

    // Quit prompt mentioning the World Cup.
    public static final String quitWorldCupPrompt = "Bạn không cuồng nhiệt mua sắm trong cuộc chiến với World Cup sẽ bắt đầu trò chơi đầu tiên, là OK để thoát khỏi trò chơi?";

    // Quit confirmation variant
    public static final String quitConfirmAlt = "Bạn có chắc chắn thoát khỏi trò chơi??";

    // Tutorial tips.
    public static final String[] gameTips = {
        "Báo chí'2，4，6，8'Điện thoại di động nhân dân",
        "Bấm số 5 khi bóng chuyền bóng để nổ!",
        "Báo chí liên tục 2、4、6、8 Hoặc các phím mũi tên để hai, ngọn lửa đã cho ra!",
        "Nếu không có bóng, bấm phím 0 bóng, bóng đã vỡ ra từ đám cháy!",
        "Bóng, bấm phím chụp 0, bắn qua cửa bảo vệ bởi một mục tiêu ba!",

        "Đồng và sắt bài viết mà không có người đứng đầu bóng có thể bấm phím 0 để tiêu thụ một sự tức giận nào đó với King sở hữu khả năng tăng cường thêm khe cắm bóng dưới chân của họ từ các vĩ Fung Mo mang nó về!",
        "Và sự tức giận khe bóng đạt đến một mức độ nhất định, bấm phím 0 Charge và phát hành để khởi động giận dữ có thể tiêu thụ bắn giết, cánh cửa với đôi chân tuyệt vời và Diamond bai Trinity!",
        "Dạy kết thúc! Bạn có thể chọn các chiến dịch trong giao diện chính, World Cup, cuộc hành trình của nhóm nghiên cứu để mở rộng các nỗ lực!",
        "Theo quan điểm của ông Maradona để viết chân thành, kung fu đội bóng đá cuối cùng được lựa chọn ông là huấn luyện viên. Sau 2 tháng đào tạo chuyên sâu. Kung fu đội bóng đá cuối cùng đã bắt đầu một thế giới rực rỡ Cup."
    };

    /**
     * Eight speaker-prefixed lines, apart from entry 7, which has no prefix. Nothing in
     * sequenceTable points here, since its pairs index dialogueScript. The trailing index comments
     * skip entries 2 and 4, so the real index is the position in the array: the "Hai anh em võ
     * thuật" line is index 3, as its comment says. Inserting a line shifts every later index, so
     * callers that use fixed indices must be updated with it.
     */
    public static final String[] dialogueLines = {
        "Gió: ah, điểm của bạn đã được rất tốt.",    // 0
        "Fire: Tại sao lại nhút nhát, bệnh đạo ôn kỹ năng của bạn tôi biết.",    // 1
        "Fire: Hãy xem, tôi nói với bạn những kỹ năng vẫn còn những cơn gió khủng khiếp.",
        "Fire: Hai anh em võ thuật vẫn còn thực sự tuyệt vời.",  // 3
        "Gate III: fluff, không đáng nói đến!",
        "Đồng đầu: làm thế nào, lấy nó!  Fire tiếp xúc với hai nét để cho họ xem những gì là cả hai cuộc tấn công và phòng thủ.",  // 5
        "Fire: Điều này mạnh mẽ, ngay bên cạnh biết!",    // 6
        "Thời gian này chúng tôi hài lòng!",  // 7
    };
    /**
     * Fifty-one entries, indices 0 to 50, addressed by the second value of each pair in
     * sequenceTable. Across the nine sequences those values run 1 through 50 in order, each used
     * exactly once, so entry 0 is never reached through the table. For example, sequence 3,
     * {{1,13},{2,14},{0,15},{3,16}}, shows entries 13 to 16, starting with the "Gió: Ồ" line and
     * ending with the "Iron Post" line. The first value of a pair does not select a line here; it
     * ranges from 0 to 6. Entries 1 to 31 start with a speaker name and colon, while 32 to 50 do
     * not. To add a line without breaking the table, append it and add a pair that points to the
     * new index. An insertion in the middle would shift every later index and make each affected
     * pair show the wrong text. Entries 39 and 40 contain real "\n\n" escapes, unlike the literal
     * "/n" used in other fields.
     */
    public static final String[] dialogueScript = {
        "",   // 0
        "Fire: gió, bạn tìm thấy nó là khó để tìm Yeah. Trong thực hành một trò chơi bóng không được gọi vào tôi.",  // 1
        "Gió: bắt đầu với những điều tốt đẹp, và tôi nghèo khó, có thể cho bạn mượn tiền ....................",  // 2
        "Fire: Những gì bạn muốn nổ, tôi không muốn vay tiền.",  // 3
        "Gió: Đó là tốt. Vâng, bạn đến để làm gì?",  // 4
        "Fire: Bạn hãy nhìn vào những cơn gió cao gần đây, quả bóng như thế nào về đào tạo?",  // 5
        "Fire: với gió hơn tôi thậm chí đóng cửa! Bạn đã sẵn sàng để cho thấy nắm tay của họ trên World Cup chưa?",  // 6
        "Gió: xấu hổ để nói, tôi cảm thấy kỹ năng thậm chí còn tồi tệ hơn rất nhiều trong số họ.",  // 7
        "Fire: xem!",  // 8
        "Blast: Vâng, nhưng ánh sáng đã tấn công phòng thủ không chơi để giành chiến thắng trong trò chơi.",  // 9
        "Fire: Không, có đồng đầu, hai người anh em tốt bài viết sắt.",  // 10
        "Gió: không biết làm thế nào để hiện đào tạo của họ, và trọng lượng không thôi thì không thể giành chiến thắng, ah",  // 11
        "Fire: đừng lo lắng, nhìn lửa!",  // 12
        "Gió: Ồ, những gì chúng ta cũng cần phải trau dồi sự hiểu biết ah.",  // 13
        "Đồng đầu: yo, các bạn được ah. Làm thế nào để đào tạo võ thuật, là sức mạnh của chúng ta không nghi ngờ.",  // 14
        "Lửa: quả thực là hai anh em, tôi chưa cho phép bạn đoán nó. Có nói rằng hai anh em vẫn còn rất vững chắc ah.",  // 15
        "Iron Post: Đó là, tất nhiên, tôi không thể bay cảm tử Shadow Kick bị bỏ rơi. Hãy để bạn nhìn vào các kỹ năng của tôi!",  // 16
        "Đồng đầu: đó là, tất nhiên, tôi vẫn niết bàn đã không để cho bạn nhìn thấy nó!",  // 17
        "Cửa Ba: Các bạn đã thực sự chạy ra khỏi đào tạo, không và tôi nói lời chào.",  // 18
        "Fire: Bạn đến chỉ, để trải nghiệm sức mạnh của bắn mạnh của tôi.",  // 19
        "Cửa ba: trên quả bóng này phá vỡ, tôi có 100 va\u0300 100 lần!",  // 20
        "Fung Mo: Lần này đến lượt tôi.",  // 21
        "Đồng đầu: ah!",  // 22
        "Iron Post: uh!",  // 23
        "Fung Mo: cho cả hai con số này, đứng vẫn nghĩ rằng nó là thư đó, tôi không hổ thẹn về tòa án.",  // 24
        "Đồng đầu: Fung Mo bạn đi quá xa, không đổ lỗi cho tôi không Lianxiangxiyu, và cho bạn biết những gì sở hữu King Kong!",  // 25
        "Fire: với tôi, và tôi vẫn giết—King Kong chân lơ\u0301n vô dụng quá!",  // 26
        "Gate III: Vâng, tôi muốn xem những gì chân mạnh mẽ của bạn và King Kong trong lòng bàn tay cuối linh hồn lang thang của tôi là những người buôn chuyện khủng khiếp!",  // 27
        "Cửa ba: có bạn bắn rất mạnh mẽ, chúng ta sẽ có thể shoo.",  // 28
        "Fire: người đàn ông nhận xét người nghèo, và khuôn mặt của đối phương mạnh có thể giữ mục tiêu của bạn là chìa khóa.",  // 29
        "Iron Post: Đừng lo lắng, có hai người trong chúng ta Zuozhen cuối sân nó!",  // 30
        "Fung Mo: Hai người có thể không phải môi, thời điểm quan trọng của bóng đã giảm ah.",  // 31
        "Tôi nghe sư trụ trì mà còn cho chúng ta một huấn luyện viên phỏng vấn.",  // 32
        "Ah? Huấn luyện viên xem mỗi ngày, toàn bộ dự thảo với các Vâng!",  // 33
        "Điều đó, tất nhiên, chúng tôi giống như thế hệ bạch kim tinh khiết chắc chắn nên chọn các cuộc bầu cử!",  // 34
        "Người ta nói rằng đây là một huấn luyện viên tô\u0301t, siêu sao quốc tế!",  // 35
        "Wow! Thực sự ah! Rộng lượng a\u0300!",  // 36
        "Phải mất rất nhiều tiền hương, phải không?",  // 37
        "Idiot! Vô ích vô ích chăm sóc trẻ em tập được gọi là chó sói, chúng tôi có các chiến dịch lớn với World Cup, các trọng tài sẽ cung cấp cho một số mỏng nó!",  // 38
        "Đối với ah! Bây giờ hãy Thiếu Lâm Tự, về thành phố, và thậm chí ăn rau nhập khẩu, và một huấn luyện viên tốt \n\n không tệ tiền!",  // 39
        "OK, OK \n\n nhanh chóng đào tạo nó! Khẩu hiệu la hét! Tinh thần điểm!",  // 40
        "Chúng tôi dừng lại một lúc, và cuối cùng ... như chúng ta đi đến các cầu thủ nổi tiếng thế giới ... Thâ\u0300n đồng Maradona, Maradona dạy bạn để viết Tổng thống.",  // 41
        "Viết một huấn luyện viên tốt!",  // 42
        "Ge Jige bạn đang chào đón! Tôi nghe nói tài năng tuyệt vời của mình, Trung Quốc Kung Fu cho tôi những gì nó!",  // 43
        "Fire, bạn đi đầu tiên!",  // 44
        "Stupid, để bấm phím 0, không thể nhớ này!",  // 45
        "Các ba\u0323n, cho tôi qua\u0309 bóng.",  // 46
        "Không có gì để nói, nhưng tại sao bạn vẫn diễn ra hàng ngũ các cô gái, là cổ vũ nó?",  // 47
        "Điều gì là tuyệt vời như các đồng nghiệp nam của họ biết điều đó? Giữ mắt của bạn mở, để cho bạn biết cô gái anh hùng.",  // 48
        "Viết huấn luyện viên, bạn có treo khóc bây giờ? Đau dạ dày? Để kéo tốt. Khi nói đi: đau dạ dày không phải là một bệnh, một phân bong bóng hiếm hoi để kéo lưới. A Di Đà",  // 49
        "Tôi không phải là đau dạ dày, tôi đã được di chuyển, tôi đã chơi nhiều năm ở sân bóng, đã không nhìn thấy như một nỗ lực tốt. Có thể đội bóng này, ngay cả khi cái chết có giá trị kéo! ",  // 50
    };
}
