<% response.sendRedirect(request.getContextPath() + "/initconfig/GovernorServlet"); %>
